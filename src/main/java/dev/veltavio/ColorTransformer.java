/*
 * Patches ASM class trees in place so that damage popups, popup particles, critical hits, and
 * attack and damage sounds call static hooks on the runtime class. Each public entry point finds
 * its target methods by exact name and descriptor. It then confirms that the instruction patterns
 * it relies on occur the expected number of times and that the class has not already been patched.
 * Only then does it splice instructions, add fields and synthetic methods, and raise maxStack by
 * hand. Failed checks throw IllegalStateException through require before any edit; heavier instead
 * logs a warning and returns, as does attack when it finds no sound calls.
 */
package dev.veltavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class ColorTransformer {
    /**
     * Owner of every inserted static hook; hasHook treats any call to this class as a sign that a
     * method was already patched.
     */
    private static final String RUNTIME = "dev/veltavio/ColorRuntime";
    private static final String SOURCE = "net/minecraft/world/damagesource/DamageSource";
    private static final String LIVING = "net/minecraft/world/entity/LivingEntity";
    private static final String COLOR = "org/aqutheseal/blessfulled/util/BSColor";
    private static final String HURT_EVENT = "net/minecraftforge/event/entity/living/LivingHurtEvent";
    /**
     * Int field added to the particle and written once in the constructor with the value from
     * localizeType. The text, colour and outline hooks read it back, and its presence makes
     * particle refuse a second pass.
     */
    private static final String ENCODED_FIELD = "veltavio$encodedType";
    /**
     * Colour field added to the particle, holding the outline computed once in the constructor,
     * which renderCounter then reads instead of shading the colour on every call.
     */
    private static final String OUTLINE_FIELD = "veltavio$outline";

    private ColorTransformer() {
    }

    /**
     * Replaces the Player instanceof test in triggerEffect with popupSourceAllowed. Routes each of
     * the five triggerEffect calls in hurtTrigger through a new bridge that first offers the call
     * to AccumulationNetwork.trySend and calls the original only if that returns false.
     */
    public static void popup(ClassNode node) {
        MethodNode hurt = find(node, "hurtTrigger", "(Lnet/minecraft/world/entity/LivingEntity;" +
                "Lnet/minecraft/world/damagesource/DamageSource;F)V");
        List<MethodInsnNode> calls = new ArrayList<>();
        for (AbstractInsnNode insn : hurt.instructions) {
            // Every call to triggerEffect on this class counts, and each must be the static
            // four-argument form, since the rewrite below appends a fifth argument to exactly that
            // stack shape.
            if (insn instanceof MethodInsnNode mi && mi.owner.equals(node.name) && mi.name.equals("triggerEffect")) {
                require(mi.getOpcode() == Opcodes.INVOKESTATIC && mi.desc.equals(
                        "(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;FI)V"), node, "popup signature");
                calls.add(mi);
            }
        }

        MethodNode effect = find(node, "triggerEffect", "(Lnet/minecraft/world/entity/Entity;" +
                "Lnet/minecraft/world/entity/Entity;FI)V");
        TypeInsnNode playerCheck = null;
        for (AbstractInsnNode insn : effect.instructions) {
            if (insn instanceof TypeInsnNode ti && ti.getOpcode() == Opcodes.INSTANCEOF && ti.desc.equals(
                    "net/minecraft/world/entity/player/Player")) {
                // A second Player instanceof would leave it unclear which test to replace, so the
                // class is rejected.
                require(playerCheck == null, node, "popup attacker filter count");
                playerCheck = ti;
            }
        }
        require(playerCheck != null && !hasHook(effect), node, "popup attacker filter");
        // hurtTrigger must contain exactly five such calls; hasHook on both methods stops a second
        // pass from wrapping code that is already wrapped.
        require(calls.size() == 5 && !hasHook(hurt), node, "popup calls");

        InsnList replacement = new InsnList();
        // INSTANCEOF pops the entity and pushes an int. Pushing local 3 and calling
        // popupSourceAllowed(Entity, int) consumes that same entity and leaves a boolean int, so
        // the following branch is unchanged. Local 3 is the int parameter because the static
        // descriptor puts two references and a float in slots 0 to 2.
        replacement.add(new VarInsnNode(Opcodes.ILOAD, 3));
        replacement.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "popupSourceAllowed",
                "(Lnet/minecraft/world/entity/Entity;I)Z", false));
        effect.instructions.insertBefore(playerCheck, replacement);
        effect.instructions.remove(playerCheck);
        // The added int sits on the stack next to the entity, one slot more than INSTANCEOF
        // needed.
        effect.maxStack++;

        for (MethodInsnNode call : calls) {
            InsnList encode = new InsnList();
            // At each call site the four original arguments are already stacked. This sequence
            // reads local 1 as the damage source and turns it through m_269150_ and m_203543_ into
            // an Optional, unwrapped with orElse(null). That value, local 1 and local 0 go to
            // encodeType with the original int argument underneath, so the int is swapped for the
            // encoded value.
            encode.add(new VarInsnNode(Opcodes.ALOAD, 1));
            encode.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, SOURCE, "m_269150_",
                    "()Lnet/minecraft/core/Holder;", false));
            encode.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "net/minecraft/core/Holder", "m_203543_",
                    "()Ljava/util/Optional;", true));
            encode.add(new InsnNode(Opcodes.ACONST_NULL));
            encode.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/util/Optional", "orElse",
                    "(Ljava/lang/Object;)Ljava/lang/Object;", false));
            encode.add(new VarInsnNode(Opcodes.ALOAD, 1));
            encode.add(new VarInsnNode(Opcodes.ALOAD, 0));
            encode.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "encodeType",
                    "(ILjava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)I", false));
            // The damage source is pushed once more as the fifth argument the bridge expects. The
            // call is then retargeted in place, so the surrounding code sees the same void result.
            encode.add(new VarInsnNode(Opcodes.ALOAD, 1));
            hurt.instructions.insertBefore(call, encode);
            hurt.instructions.set(call, new MethodInsnNode(Opcodes.INVOKESTATIC, node.name,
                    "veltavio$triggerEffect",
                    "(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;FIL" + SOURCE + ";)V", false));
        }

        // Private static bridge taking the original four parameters plus the damage source; each
        // parameter takes one slot, so they sit in locals 0 to 4.
        MethodNode bridge = new MethodNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC,
                "veltavio$triggerEffect",
                "(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;FIL" + SOURCE + ";)V", null, null);
        for (int i = 0; i < 5; i++) {
            // Slot 2 is the float, slot 3 the int and the others references, matching the
            // descriptor order.
            bridge.instructions.add(new VarInsnNode(i == 2 ? Opcodes.FLOAD : i == 3 ? Opcodes.ILOAD : Opcodes.ALOAD, i));
        }
        bridge.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "dev/veltavio/AccumulationNetwork",
                "trySend", "(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;FIL" + SOURCE + ";)Z", false));
        LabelNode fallback = new LabelNode();
        // A true result from trySend returns from the bridge without calling triggerEffect; false
        // jumps to the fallback.
        bridge.instructions.add(new JumpInsnNode(Opcodes.IFEQ, fallback));
        bridge.instructions.add(new InsnNode(Opcodes.RETURN));
        bridge.instructions.add(fallback);
        // At the fallback the stack is empty and the locals are the parameters, the same as at
        // method entry, so F_SAME describes it.
        bridge.instructions.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        for (int i = 0; i < 4; i++) {
            bridge.instructions.add(new VarInsnNode(i == 2 ? Opcodes.FLOAD : i == 3 ? Opcodes.ILOAD : Opcodes.ALOAD, i));
        }
        bridge.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, node.name, "triggerEffect",
                "(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;FI)V", false));
        bridge.instructions.add(new InsnNode(Opcodes.RETURN));
        // trySend needs all five arguments on the stack at once.
        bridge.maxStack = 5;
        bridge.maxLocals = 5;
        node.methods.add(bridge);
        // Covers the values the encode sequence stacks above the four original arguments, at most
        // three at once.
        hurt.maxStack += 4;
    }

    /**
     * Patches the popup particle class. Its constructor encodes and localizes the int parameter
     * and sends the expression word choice and the colour through the runtime. It also precomputes
     * an outline colour, which renderCounter receives. A setter for the expression is added, and
     * accumulation runs last.
     */
    public static void particle(ClassNode node) {
        // The constructor holds this in local 0, the level in local 1, three doubles in locals 2
        // to 7, a float in 8 and the int in local 9, which the prefix below rewrites.
        MethodNode constructor = find(node, "<init>", "(Lnet/minecraft/client/multiplayer/ClientLevel;DDDFI)V");
        MethodInsnNode parent = null;
        FieldInsnNode colorField = null;
        FieldInsnNode onomatopoeiaField = null;
        for (AbstractInsnNode insn : constructor.instructions) {
            // Only one superclass constructor call is allowed because the prefix is inserted right
            // after it.
            if (insn instanceof MethodInsnNode mi && mi.getOpcode() == Opcodes.INVOKESPECIAL &&
                    mi.owner.equals(node.superName) && mi.name.equals("<init>")) {
                require(parent == null, node, "parent constructor count");
                parent = mi;
            }
            // Only one write each to uniqueColor and onomatopoeia is allowed, since the colour and
            // text hooks go before those writes and the outline goes after the colour write.
            if (insn instanceof FieldInsnNode fi && fi.owner.equals(node.name) && fi.name.equals("uniqueColor") &&
                    fi.getOpcode() == Opcodes.PUTFIELD) {
                require(colorField == null && fi.desc.equals("Lorg/aqutheseal/blessfulled/util/BSColor;"), node,
                        "color field");
                colorField = fi;
            }
            if (insn instanceof FieldInsnNode fi && fi.owner.equals(node.name) && fi.name.equals("onomatopoeia") &&
                    fi.getOpcode() == Opcodes.PUTFIELD) {
                require(onomatopoeiaField == null && fi.desc.equals("Ljava/lang/String;"), node, "particle expression field");
                onomatopoeiaField = fi;
            }
        }

        MethodNode render = null;
        MethodInsnNode outlineSource = null;
        for (MethodNode method : node.methods) {
            // Any method named renderCounter counts, whatever its descriptor. Only one may exist,
            // and it must hold exactly one shadeWithBlueShift call on the colour class.
            if (!method.name.equals("renderCounter")) {
                continue;
            }
            require(render == null, node, "counter renderer count");
            render = method;
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode mi && mi.owner.equals(COLOR) && mi.name.equals("shadeWithBlueShift")) {
                    require(outlineSource == null && mi.getOpcode() == Opcodes.INVOKEVIRTUAL &&
                            mi.desc.equals("(FF)Lorg/aqutheseal/blessfulled/util/BSColor;"), node, "counter outline call");
                    outlineSource = mi;
                }
            }
        }
        // An existing OUTLINE_FIELD or ENCODED_FIELD means the class was already patched; all
        // checks here run before any edit.
        require(render != null && outlineSource != null && node.fields.stream().noneMatch(field -> field.name.equals(OUTLINE_FIELD)), node,
                "counter outline");
        require(parent != null && colorField != null && onomatopoeiaField != null &&
                node.fields.stream().noneMatch(field -> field.name.equals(ENCODED_FIELD)), node,
                "particle constructor");
        List<MethodInsnNode> sizes = new ArrayList<>();
        List<MethodInsnNode> indices = new ArrayList<>();
        List<MethodInsnNode> selections = new ArrayList<>();
        // Second pass over the constructor collecting calls to List.size, List.get and
        // RandomSource.m_188503_; each must occur exactly three times or the class is rejected.
        for (AbstractInsnNode insn : constructor.instructions) {
            if (insn instanceof MethodInsnNode mi) {
                if (mi.owner.equals("java/util/List") && mi.name.equals("size") && mi.desc.equals("()I")) {
                    sizes.add(mi);
                }
                if (mi.owner.equals("java/util/List") && mi.name.equals("get") && mi.desc.equals("(I)Ljava/lang/Object;")) {
                    selections.add(mi);
                }
                if (mi.owner.equals("net/minecraft/util/RandomSource") && mi.name.equals("m_188503_") && mi.desc.equals("(I)I")) {
                    indices.add(mi);
                }
            }
        }
        require(sizes.size() == 3 && indices.size() == 3 && selections.size() == 3, node, "native expression selection");
        // The declaration of onomatopoeia is kept so its final flag can be cleared for
        // veltavio$setExpression.
        FieldNode original = node.fields.stream().filter(field -> field.name.equals("onomatopoeia") &&
                field.desc.equals("Ljava/lang/String;")).findFirst().orElse(null);
        require(original != null, node, "particle expression declaration");

        FieldNode damage = node.fields.stream().filter(field -> field.name.equals("damage") && field.desc.equals("F"))
                .findFirst().orElse(null);
        // A damage float field is required for the accumulation total, and no m_107274_ may exist
        // yet because accumulation adds its own.
        require(damage != null && node.methods.stream().noneMatch(method -> method.name.equals("m_107274_")), node,
                "particle accumulation fields");
        // relocate writes xf, yf and zf as doubles, so each must already be declared with that
        // type.
        for (String field : new String[] {"xf", "yf", "zf"}) {
            require(node.fields.stream().anyMatch(item -> item.name.equals(field) && item.desc.equals("D")), node,
                    "particle anchor fields");
        }
        for (MethodInsnNode insn : sizes) {
            // Each replacement keeps the stack shape, because the receiver of the interface or
            // virtual call becomes the first argument of the static one. List.size() becomes
            // nativeSize(list), List.get(i) becomes nativeWord(list, i), and m_188503_(n) becomes
            // nativeIndex(random, n).
            constructor.instructions.set(insn, new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "nativeSize",
                    "(Ljava/util/List;)I", false));
        }
        for (MethodInsnNode insn : indices) {
            constructor.instructions.set(insn, new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "nativeIndex",
                    "(Lnet/minecraft/util/RandomSource;I)I", false));
        }
        for (MethodInsnNode insn : selections) {
            constructor.instructions.set(insn, new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "nativeWord",
                    "(Ljava/util/List;I)Ljava/lang/Object;", false));
        }

        // Final is allowed because the only write to this field is in the constructor prefix.
        node.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC,
                ENCODED_FIELD, "I", null, null));

        InsnList prefix = new InsnList();
        // localizeType turns local 9 and the level into an encoded value, stored in ENCODED_FIELD
        // and, after baseType, back into local 9. Any later read of local 9 in the constructor
        // gets the base value, while the hooks below get the encoded one.
        prefix.add(new VarInsnNode(Opcodes.ILOAD, 9));
        prefix.add(new VarInsnNode(Opcodes.ALOAD, 1));
        prefix.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "localizeType",
                "(ILnet/minecraft/client/multiplayer/ClientLevel;)I", false));
        prefix.add(new VarInsnNode(Opcodes.ISTORE, 9));
        prefix.add(new VarInsnNode(Opcodes.ALOAD, 0));
        prefix.add(new VarInsnNode(Opcodes.ILOAD, 9));
        prefix.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, ENCODED_FIELD, "I"));
        prefix.add(new VarInsnNode(Opcodes.ILOAD, 9));
        prefix.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "baseType", "(I)I", false));
        prefix.add(new VarInsnNode(Opcodes.ISTORE, 9));
        // Inserted directly after the superclass constructor call. The text and colour hooks read
        // the field, so their writes must come after this point in the constructor.
        constructor.instructions.insert(parent, prefix);

        InsnList text = new InsnList();
        // Placed before the onomatopoeia write, where this and the chosen string are on the stack.
        // expression receives that string, the encoded value and the level's f_46441_ random
        // source, and returns the string that is actually stored.
        text.add(new VarInsnNode(Opcodes.ALOAD, 0));
        text.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, ENCODED_FIELD, "I"));
        text.add(new VarInsnNode(Opcodes.ALOAD, 1));
        text.add(new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/client/multiplayer/ClientLevel",
                "f_46441_", "Lnet/minecraft/util/RandomSource;"));
        text.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "expression",
                "(Ljava/lang/String;ILnet/minecraft/util/RandomSource;)Ljava/lang/String;", false));
        constructor.instructions.insertBefore(onomatopoeiaField, text);

        InsnList colour = new InsnList();
        // Same pattern before the uniqueColor write: applyColor takes the colour about to be
        // stored plus the encoded value, and returns the colour to store.
        colour.add(new VarInsnNode(Opcodes.ALOAD, 0));
        colour.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, ENCODED_FIELD, "I"));
        colour.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "applyColor",
                "(L" + COLOR + ";I)L" + COLOR + ";", false));
        constructor.instructions.insertBefore(colorField, colour);

        node.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC,
                OUTLINE_FIELD, "L" + COLOR + ";", null, null));
        InsnList outline = new InsnList();
        // Inserted after the colour write, so reading uniqueColor back yields the applyColor
        // result. That colour is shaded with fixed 0.4 and 0.2, passed through applyOutline with
        // the encoded value, and stored in OUTLINE_FIELD.
        outline.add(new VarInsnNode(Opcodes.ALOAD, 0));
        outline.add(new VarInsnNode(Opcodes.ALOAD, 0));
        outline.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, "uniqueColor", "L" + COLOR + ";"));
        outline.add(new LdcInsnNode(0.4F));
        outline.add(new LdcInsnNode(0.2F));
        outline.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, COLOR, "shadeWithBlueShift",
                "(FF)L" + COLOR + ";", false));
        outline.add(new VarInsnNode(Opcodes.ALOAD, 0));
        outline.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, ENCODED_FIELD, "I"));
        outline.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "applyOutline",
                "(L" + COLOR + ";I)L" + COLOR + ";", false));
        outline.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, OUTLINE_FIELD, "L" + COLOR + ";"));
        constructor.instructions.insert(colorField, outline);

        // Drop the colour and both shade arguments, then use the precomputed outline instead
        InsnList renderLoad = new InsnList();
        // The receiver colour and both float arguments each fill one slot, so three plain POPs
        // clear them, and the field load leaves one colour where the call result would have been.
        renderLoad.add(new InsnNode(Opcodes.POP));
        renderLoad.add(new InsnNode(Opcodes.POP));
        renderLoad.add(new InsnNode(Opcodes.POP));
        renderLoad.add(new VarInsnNode(Opcodes.ALOAD, 0));
        renderLoad.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, OUTLINE_FIELD, "L" + COLOR + ";"));
        render.instructions.insertBefore(outlineSource, renderLoad);
        render.instructions.remove(outlineSource);

        // onomatopoeia loses ACC_FINAL because veltavio$setExpression writes it after
        // construction, and the JVM rejects that for a final field.
        original.access &= ~Opcodes.ACC_FINAL;
        // Public setter for onomatopoeia, callable after construction; it is the reason the field
        // loses its final flag.
        MethodNode expression = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
                "veltavio$setExpression", "(Ljava/lang/String;)V", null, null);
        expression.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        expression.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
        expression.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, "onomatopoeia", "Ljava/lang/String;"));
        expression.instructions.add(new InsnNode(Opcodes.RETURN));
        expression.maxStack = 2;
        expression.maxLocals = 2;
        node.methods.add(expression);

        // Runs last, so the code it inserts before each constructor RETURN executes after every
        // assignment added above.
        accumulation(node, constructor, damage);
        // Covers the extra values pushed by the prefix, text, colour and outline sequences.
        constructor.maxStack += 4;
    }

    /**
     * Makes the particle an accumulator with a double running total, a group key, an elapsed count
     * and a stored duration. Render reads of f_107224_ and f_107225_, and the colour, are
     * rewritten to go through animation helpers. Methods are added to add damage, refresh, move
     * and track the key. A null key means ungrouped, and renderTime, renderDuration and m_107274_
     * then fall back to the plain fields.
     */
    private static void accumulation(ClassNode node, MethodNode constructor, FieldNode damage) {
        String accumulator = "dev/veltavio/client/PopupAccumulator";
        String client = "dev/veltavio/client/ClientAccumulation";
        String total = "veltavio$totalDamage";
        String key = "veltavio$groupKey";
        String elapsed = "veltavio$elapsedAnimation";
        String animationDuration = "veltavio$animationDuration";

        // addDamage rewrites damage and relocate rewrites xf, yf and zf after construction, so
        // their final flags are cleared.
        damage.access &= ~Opcodes.ACC_FINAL;
        for (FieldNode field : node.fields) {
            if (field.name.equals("xf") || field.name.equals("yf") || field.name.equals("zf")) {
                field.access &= ~Opcodes.ACC_FINAL;
            }
        }
        // The interface is added so m_107274_ can pass this to ClientAccumulation.removed as that
        // type.
        node.interfaces.add(accumulator);
        // The total is a double so repeated float hits add up with less rounding; damage only ever
        // receives a clamped float copy of it.
        node.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC, total, "D", null, null));
        // Null until veltavio$setKey is called; renderTime, renderDuration and m_107274_ branch on
        // it.
        node.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC, key, "Ljava/lang/Object;", null, null));
        node.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC, elapsed, "I", null, null));
        node.fields.add(new FieldNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC, animationDuration, "I", null, null));
        // toArray takes a snapshot, so inserting before a RETURN does not disturb the walk. Each
        // RETURN gets the same initializer, which copies damage into the total and f_107225_ into
        // animationDuration.
        for (AbstractInsnNode insn : constructor.instructions.toArray()) {
            if (insn.getOpcode() == Opcodes.RETURN) {
                InsnList initialize = new InsnList();
                initialize.add(new VarInsnNode(Opcodes.ALOAD, 0));
                initialize.add(new VarInsnNode(Opcodes.ALOAD, 0));
                initialize.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, "damage", "F"));
                initialize.add(new InsnNode(Opcodes.F2D));
                initialize.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, total, "D"));
                initialize.add(new VarInsnNode(Opcodes.ALOAD, 0));
                initialize.add(new VarInsnNode(Opcodes.ALOAD, 0));
                initialize.add(new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/client/particle/Particle", "f_107225_", "I"));
                initialize.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, animationDuration, "I"));
                constructor.instructions.insertBefore(insn, initialize);
            }
        }

        for (MethodNode method : node.methods) {
            // Only renderCounter and renderText are rewritten. Reads are matched by name and int
            // type alone, so a read of f_107224_ or f_107225_ on any owner is replaced.
            if (!method.name.equals("renderCounter") && !method.name.equals("renderText")) {
                continue;
            }
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                if (insn instanceof FieldInsnNode field && field.getOpcode() == Opcodes.GETFIELD && field.desc.equals("I")) {
                    String replacement = field.name.equals("f_107224_") ? "veltavio$renderAge" :
                            field.name.equals("f_107225_") ? "veltavio$renderDuration" : null;
                    if (replacement == null) {
                        continue;
                    }
                    AbstractInsnNode toFloat = field.getNext();
                    AbstractInsnNode partial = toFloat == null ? null : toFloat.getNext();
                    AbstractInsnNode sum = partial == null ? null : partial.getNext();
                    // age + partialTicks becomes a single call to veltavio$renderTime
                    if (field.name.equals("f_107224_") && toFloat != null && toFloat.getOpcode() == Opcodes.I2F &&
                            partial instanceof VarInsnNode load && load.getOpcode() == Opcodes.FLOAD && sum != null &&
                            sum.getOpcode() == Opcodes.FADD) {
                        InsnList time = new InsnList();
                        time.add(new VarInsnNode(Opcodes.FLOAD, load.var));
                        time.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, node.name,
                                "veltavio$renderTime", "(F)F", false));
                        method.instructions.insertBefore(field, time);
                        method.instructions.remove(field);
                        method.instructions.remove(toFloat);
                        method.instructions.remove(partial);
                        method.instructions.remove(sum);
                        // continue skips the plain replacement, since the field node has already
                        // been removed from the list.
                        continue;
                    }
                    // Any other matched read keeps its receiver and becomes a call to
                    // veltavio$renderAge or veltavio$renderDuration, each returning an int like
                    // the field.
                    method.instructions.set(field, new MethodInsnNode(Opcodes.INVOKEVIRTUAL, node.name,
                            replacement, "()I", false));
                }
                if (insn instanceof MethodInsnNode mi && mi.owner.equals(COLOR) && mi.name.equals("asNum") &&
                        mi.desc.equals("()I")) {
                    // After asNum leaves the colour int on the stack, this is pushed and swapped
                    // beneath it, then local 7 is loaded as a float. veltavio$fadeColour(colour,
                    // local 7) then replaces the int; both render methods are taken to hold a
                    // float in local 7.
                    InsnList fade = new InsnList();
                    fade.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    fade.add(new InsnNode(Opcodes.SWAP));
                    fade.add(new VarInsnNode(Opcodes.FLOAD, 7));
                    fade.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, node.name,
                            "veltavio$fadeColour", "(IF)I", false));
                    method.instructions.insert(mi, fade);
                }
            }
            // Covers this and the float pushed for the fade call.
            method.maxStack += 2;
        }

        // Returns f_107224_ plus the partial argument when ungrouped, matching the code it
        // replaced. Otherwise PopupAnimation.time receives elapsed, f_107224_, f_107225_,
        // animationDuration and the partial value.
        MethodNode time = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
                "veltavio$renderTime", "(F)F", null, null);
        LabelNode emptyGroup = new LabelNode();
        time.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        time.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, key, "Ljava/lang/Object;"));
        time.instructions.add(new JumpInsnNode(Opcodes.IFNULL, emptyGroup));
        for (String field : new String[] {elapsed, "f_107224_", "f_107225_", animationDuration}) {
            time.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            time.instructions.add(new FieldInsnNode(Opcodes.GETFIELD,
                    field.startsWith("f_") ? "net/minecraft/client/particle/Particle" : node.name, field, "I"));
        }
        time.instructions.add(new VarInsnNode(Opcodes.FLOAD, 1));
        time.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                "dev/veltavio/client/PopupAnimation", "time", "(IIIIF)F", false));
        time.instructions.add(new InsnNode(Opcodes.FRETURN));
        time.instructions.add(emptyGroup);
        // Both paths start with an empty stack and unchanged locals, so F_SAME fits the jump
        // target.
        time.instructions.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        time.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        time.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/client/particle/Particle", "f_107224_", "I"));
        time.instructions.add(new InsnNode(Opcodes.I2F));
        time.instructions.add(new VarInsnNode(Opcodes.FLOAD, 1));
        time.instructions.add(new InsnNode(Opcodes.FADD));
        time.instructions.add(new InsnNode(Opcodes.FRETURN));
        // The peak is four ints plus the float.
        time.maxStack = 5;
        time.maxLocals = 2;
        node.methods.add(time);

        // Builds two int getters. veltavio$renderAge truncates veltavio$renderTime(0) toward zero;
        // veltavio$renderDuration returns animationDuration when grouped and f_107225_ otherwise.
        // Ungrouped with f_107224_ at 7, renderAge gets 7.0 and returns 7.
        for (boolean primary : new boolean[] {true, false}) {
            MethodNode value = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
                    primary ? "veltavio$renderAge" : "veltavio$renderDuration",
                    "()I", null, null);
            if (primary) {
                value.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                value.instructions.add(new InsnNode(Opcodes.FCONST_0));
                value.instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, node.name,
                        "veltavio$renderTime", "(F)F", false));
                value.instructions.add(new InsnNode(Opcodes.F2I));
            } else {
                LabelNode noGroup = new LabelNode();
                value.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                value.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, key, "Ljava/lang/Object;"));
                value.instructions.add(new JumpInsnNode(Opcodes.IFNULL, noGroup));
                value.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                value.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, animationDuration, "I"));
                value.instructions.add(new InsnNode(Opcodes.IRETURN));
                value.instructions.add(noGroup);
                value.instructions.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                value.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                value.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/client/particle/Particle", "f_107225_", "I"));
            }
            value.instructions.add(new InsnNode(Opcodes.IRETURN));
            value.maxStack = 2;
            value.maxLocals = 1;
            node.methods.add(value);
        }

        // Passes the colour, the key even when null, f_107224_, f_107225_, animationDuration and
        // the partial value to PopupAnimation.colour, leaving the ungrouped case to that method.
        MethodNode colour = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
                "veltavio$fadeColour", "(IF)I", null, null);
        colour.instructions.add(new VarInsnNode(Opcodes.ILOAD, 1));
        colour.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        colour.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, key, "Ljava/lang/Object;"));
        for (String field : new String[] {"f_107224_", "f_107225_", animationDuration}) {
            colour.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            colour.instructions.add(new FieldInsnNode(Opcodes.GETFIELD,
                    field.startsWith("f_") ? "net/minecraft/client/particle/Particle" : node.name, field, "I"));
        }
        colour.instructions.add(new VarInsnNode(Opcodes.FLOAD, 2));
        colour.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                "dev/veltavio/client/PopupAnimation", "colour", "(ILjava/lang/Object;IIIF)I", false));
        colour.instructions.add(new InsnNode(Opcodes.IRETURN));
        // The six arguments take one slot each.
        colour.maxStack = 6;
        colour.maxLocals = 3;
        node.methods.add(colour);

        // Adds a hit to the double total and writes min(total, Float.MAX_VALUE) back to damage as
        // a float. Damage 5 plus a 2.5 hit gives total 7.5 and damage 7.5. A total past
        // Float.MAX_VALUE leaves damage at Float.MAX_VALUE instead of infinity.
        MethodNode add = new MethodNode(Opcodes.ACC_PUBLIC, "veltavio$addDamage", "(F)V", null, null);
        add.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        add.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        add.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, total, "D"));
        add.instructions.add(new VarInsnNode(Opcodes.FLOAD, 1));
        add.instructions.add(new InsnNode(Opcodes.F2D));
        add.instructions.add(new InsnNode(Opcodes.DADD));
        add.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, total, "D"));
        add.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        add.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        add.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, total, "D"));
        // Stored as a double constant so Math.min(DD) can compare it with the total.
        add.instructions.add(new LdcInsnNode((double) Float.MAX_VALUE));
        add.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Math", "min", "(DD)D", false));
        add.instructions.add(new InsnNode(Opcodes.D2F));
        add.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, "damage", "F"));
        add.instructions.add(new InsnNode(Opcodes.RETURN));
        add.maxStack = 5;
        add.maxLocals = 2;
        node.methods.add(add);

        // Restarts the particle for a merged hit: elapsed becomes min(animationDuration / 2,
        // elapsed + f_107224_), f_107224_ is set to 0, and f_107225_ to the argument. With
        // animationDuration 20, elapsed 4 and f_107224_ 9, elapsed becomes min(10, 13) = 10.
        // Integer division makes a duration of 21 cap at 10 as well, and animationDuration itself
        // is not changed here.
        MethodNode refresh = new MethodNode(Opcodes.ACC_PUBLIC, "veltavio$refresh", "(I)V", null, null);
        refresh.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        refresh.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        refresh.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, animationDuration, "I"));
        refresh.instructions.add(new InsnNode(Opcodes.ICONST_2));
        refresh.instructions.add(new InsnNode(Opcodes.IDIV));
        refresh.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        refresh.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, elapsed, "I"));
        refresh.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        refresh.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/client/particle/Particle", "f_107224_", "I"));
        refresh.instructions.add(new InsnNode(Opcodes.IADD));
        refresh.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Math", "min", "(II)I", false));
        refresh.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, elapsed, "I"));
        refresh.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        refresh.instructions.add(new InsnNode(Opcodes.ICONST_0));
        refresh.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, "net/minecraft/client/particle/Particle", "f_107224_", "I"));
        refresh.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        refresh.instructions.add(new VarInsnNode(Opcodes.ILOAD, 1));
        refresh.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, "net/minecraft/client/particle/Particle", "f_107225_", "I"));
        refresh.instructions.add(new InsnNode(Opcodes.RETURN));
        refresh.maxStack = 4;
        refresh.maxLocals = 2;
        node.methods.add(refresh);

        // Plain accessors for the group key; a non-null key switches the render helpers to the
        // animation path and enables the removal notification.
        MethodNode groupKey = new MethodNode(Opcodes.ACC_PUBLIC, "veltavio$getKey",
                "()Ljava/lang/Object;", null, null);
        groupKey.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        groupKey.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, key, "Ljava/lang/Object;"));
        groupKey.instructions.add(new InsnNode(Opcodes.ARETURN));
        groupKey.maxStack = 1;
        groupKey.maxLocals = 1;
        node.methods.add(groupKey);

        MethodNode setKey = new MethodNode(Opcodes.ACC_PUBLIC, "veltavio$setKey", "(Ljava/lang/Object;)V", null, null);
        setKey.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        setKey.instructions.add(new VarInsnNode(Opcodes.ALOAD, 1));
        setKey.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, key, "Ljava/lang/Object;"));
        setKey.instructions.add(new InsnNode(Opcodes.RETURN));
        setKey.maxStack = 2;
        setKey.maxLocals = 2;
        node.methods.add(setKey);

        // Moves the popup: for each axis, the anchor field and two Particle position fields are
        // all set to the same value.
        MethodNode relocate = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
                "veltavio$relocate", "(DDD)V", null, null);
        String[] anchors = {"xf", "yf", "zf"};
        String[] positions = {"f_107212_", "f_107213_", "f_107214_"};
        String[] previousPositions = {"f_107209_", "f_107210_", "f_107211_"};
        for (int i = 0; i < anchors.length; i++) {
            relocate.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            // Each double takes two slots, so x, y and z are in locals 1, 3 and 5; maxLocals 7
            // counts this plus those six slots.
            relocate.instructions.add(new VarInsnNode(Opcodes.DLOAD, 1 + i * 2));
            relocate.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, node.name, anchors[i], "D"));
            for (String field : new String[] {positions[i], previousPositions[i]}) {
                relocate.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
                relocate.instructions.add(new VarInsnNode(Opcodes.DLOAD, 1 + i * 2));
                relocate.instructions.add(new FieldInsnNode(Opcodes.PUTFIELD,
                        "net/minecraft/client/particle/Particle", field, "D"));
            }
        }
        relocate.instructions.add(new InsnNode(Opcodes.RETURN));
        // this plus one two-slot double.
        relocate.maxStack = 3;
        relocate.maxLocals = 7;
        node.methods.add(relocate);

        // Overrides m_107274_: the superclass version runs first, then ClientAccumulation.removed
        // is told about this particle only when it has a key.
        MethodNode remove = new MethodNode(Opcodes.ACC_PUBLIC, "m_107274_", "()V", null, null);
        remove.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        remove.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, node.superName, "m_107274_", "()V", false));
        LabelNode noGroup = new LabelNode();
        remove.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        remove.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, key, "Ljava/lang/Object;"));
        remove.instructions.add(new JumpInsnNode(Opcodes.IFNULL, noGroup));
        remove.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        remove.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, client, "removed", "(L" + accumulator + ";)V", false));
        remove.instructions.add(noGroup);
        remove.instructions.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        remove.instructions.add(new InsnNode(Opcodes.RETURN));
        remove.maxStack = 1;
        remove.maxLocals = 1;
        node.methods.add(remove);
    }

    /**
     * Inserts markCritical(event.getEntity(), event.getSource()) directly before the single
     * PacketDistro.sendToTracking call in apothCriticalStrike.
     */
    public static void critical(ClassNode node) {
        MethodNode method = find(node, "apothCriticalStrike", "(L" + HURT_EVENT + ";)V");
        // Must be an instance method so the event parameter is local 1.
        require((method.access & Opcodes.ACC_STATIC) == 0, node, "critical method");
        MethodInsnNode notification = null;
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof MethodInsnNode mi && mi.owner.equals("dev/shadowsoffire/placebo/network/PacketDistro") &&
                    mi.name.equals("sendToTracking")) {
                require(notification == null && mi.getOpcode() == Opcodes.INVOKESTATIC &&
                        mi.desc.equals("(Lnet/minecraftforge/network/simple/SimpleChannel;Ljava/lang/Object;" +
                                "Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;)V"), node, "critical notification");
                notification = mi;
            }
        }
        require(notification != null && !hasHook(method), node, "critical hook");
        InsnList hook = new InsnList();
        // The hook pushes two values and consumes both, so the stack seen by sendToTracking is
        // unchanged.
        hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
        hook.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, HURT_EVENT, "getEntity",
                "()L" + LIVING + ";", false));
        hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
        hook.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, HURT_EVENT, "getSource",
                "()L" + SOURCE + ";", false));
        hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "markCritical",
                "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
        method.instructions.insertBefore(notification, hook);
        // Covers the two values the hook stacks.
        method.maxStack += 2;
    }

    /**
     * Accepts either handler descriptor; the second has a LivingEntity in place of the int. Any
     * mismatch logs a warning and leaves the class unchanged instead of throwing.
     */
    public static void heavier(ClassNode node) {
        String descriptor = "(Lnet/minecraft/server/level/ServerPlayer;ILnet/minecraft/world/damagesource/DamageSource;)V";
        String fallback = "(Lnet/minecraft/server/level/ServerPlayer;L" + LIVING +
                ";Lnet/minecraft/world/damagesource/DamageSource;)V";
        List<MethodNode> candidates = node.methods.stream().filter(method ->
                method.name.equals("onPlayerDamageEntity") && (method.desc.equals(descriptor) || method.desc.equals(fallback))).toList();
        if (candidates.size() != 1) {
            unsupportedHeavier();
            return;
        }
        MethodNode method = candidates.get(0);
        // Must be static so the three parameters sit in locals 0 to 2, and must not be hooked yet.
        if ((method.access & Opcodes.ACC_STATIC) == 0 || hasHook(method)) {
            unsupportedHeavier();
            return;
        }
        List<MethodInsnNode> calls = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof MethodInsnNode mi && mi.owner.equals(node.name) && mi.name.equals("consumeCrit")) {
                calls.add(mi);
            }
        }
        // Needs exactly one static consumeCrit()Z call, since the hook rewrites its boolean
        // result.
        if (calls.size() != 1 || calls.get(0).getOpcode() != Opcodes.INVOKESTATIC || !calls.get(0).desc.equals("()Z")) {
            unsupportedHeavier();
            return;
        }

        // Chooses the load and hook descriptor for the second parameter: ILOAD and an int for the
        // first form, ALOAD and an Object for the fallback.
        boolean genericDamage = method.desc.equals(fallback);
        InsnList hook = new InsnList();
        // Inserted after consumeCrit, so its boolean is still on the stack. heavierCritical takes
        // it plus the three parameters and returns the boolean the method then uses.
        hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
        hook.add(new VarInsnNode(genericDamage ? Opcodes.ALOAD : Opcodes.ILOAD, 1));
        hook.add(new VarInsnNode(Opcodes.ALOAD, 2));
        hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "heavierCritical",
                genericDamage ?
                        "(ZLjava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Z" :
                        "(ZLjava/lang/Object;ILjava/lang/Object;)Z", false));
        method.instructions.insert(calls.get(0), hook);
        // Covers the three parameters stacked above the boolean.
        method.maxStack += 3;
    }

    /**
     * Logs through System.Logger; callers return right after, so nothing has been changed.
     */
    private static void unsupportedHeavier() {
        System.getLogger("VeltaVio").log(System.Logger.Level.WARNING,
                "Heavier Weapons handler is unsupported; Apothic critical hitstop integration was skipped.");
    }

    /**
     * Wraps m_5706_ in a scope: beginAttack(this) on entry, endAttack(true) before each RETURN,
     * and endAttack(false) in a catch-all handler that rethrows. Each matching Level.m_6263_ call
     * is redirected to the static attackSound.
     */
    public static void attack(ClassNode node) {
        MethodNode method = find(node, "m_5706_", "(Lnet/minecraft/world/entity/Entity;)V");
        require(!hasHook(method), node, "attack sound scope");
        List<AbstractInsnNode> returns = new ArrayList<>();
        List<MethodInsnNode> sounds = new ArrayList<>();
        boolean expandedFrames = false;
        String descriptor = "(Lnet/minecraft/world/entity/player/Player;DDDLnet/minecraft/sounds/SoundEvent;" +
                "Lnet/minecraft/sounds/SoundSource;FF)V";
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() == Opcodes.RETURN) {
                returns.add(insn);
            }
            // Frames read in expanded form are F_NEW, and ASM does not accept expanded and
            // compressed frames mixed in one method, so the added handler frame follows the same
            // form.
            if (insn instanceof FrameNode frame && frame.type == Opcodes.F_NEW) {
                expandedFrames = true;
            }
            if (insn instanceof MethodInsnNode mi && mi.owner.equals("net/minecraft/world/level/Level") &&
                    mi.name.equals("m_6263_") && mi.desc.equals(descriptor)) {
                require(mi.getOpcode() == Opcodes.INVOKEVIRTUAL, node, "attack sound invocation");
                sounds.add(mi);
            }
        }
        require(!returns.isEmpty(), node, "attack returns");
        // With no sound call found, the method is left unwrapped, so no scope is opened for it.
        if (sounds.isEmpty()) {
            System.getLogger("VeltaVio").log(System.Logger.Level.WARNING,
                    "Could not locate vanilla attack sounds; critical sounds will use direct playback.");
            return;
        }

        LabelNode start = new LabelNode();
        LabelNode end = new LabelNode();
        LabelNode handler = new LabelNode();
        InsnList begin = new InsnList();
        begin.add(new VarInsnNode(Opcodes.ALOAD, 0));
        begin.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "beginAttack", "(Ljava/lang/Object;)V", false));
        // The start label follows beginAttack, so a throw from beginAttack is not covered by the
        // handler.
        begin.add(start);
        method.instructions.insert(begin);
        for (AbstractInsnNode insn : returns) {
            InsnList finish = new InsnList();
            // true marks a normal exit, while the handler below passes false.
            finish.add(new InsnNode(Opcodes.ICONST_1));
            finish.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "endAttack", "(Z)V", false));
            method.instructions.insertBefore(insn, finish);
        }
        for (MethodInsnNode sound : sounds) {
            // The receiver Level becomes the first argument of attackSound, whose descriptor is
            // the original one with Level prepended, so the stacked arguments need no change.
            method.instructions.set(sound, new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "attackSound",
                    "(Lnet/minecraft/world/level/Level;" + descriptor.substring(1), false));
        }
        // end and handler are appended after all original code, so the protected range spans the
        // whole body after beginAttack.
        method.instructions.add(end);
        method.instructions.add(handler);
        // The handler frame lists only this and the Entity parameter, with one Throwable on the
        // stack; no other locals are needed there.
        method.instructions.add(new FrameNode(expandedFrames ? Opcodes.F_NEW : Opcodes.F_FULL, 2,
                new Object[] {node.name, "net/minecraft/world/entity/Entity"}, 1, new Object[] {"java/lang/Throwable"}));
        method.instructions.add(new InsnNode(Opcodes.ICONST_0));
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "endAttack", "(Z)V", false));
        // ATHROW rethrows the Throwable that stayed under the endAttack call.
        method.instructions.add(new InsnNode(Opcodes.ATHROW));
        // A null catch type catches every throwable, like a finally block.
        method.tryCatchBlocks.add(new TryCatchBlockNode(start, end, handler, null));
        // Two slots: the Throwable and the boolean pushed above it.
        method.maxStack = Math.max(method.maxStack, 2);
    }

    /**
     * Applies the same scope to m_6475_(DamageSource, float): beginHit(this, source) on entry, and
     * endHit() before each RETURN and again in a catch-all handler that rethrows.
     */
    public static void scope(ClassNode node) {
        MethodNode method = find(node, "m_6475_", "(Lnet/minecraft/world/damagesource/DamageSource;F)V");
        // Abstract and native methods have no body to wrap, and a static one would not hold this
        // and the source in locals 0 and 1.
        require(!hasHook(method) && (method.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE | Opcodes.ACC_STATIC)) == 0,
                node, "damage scope");
        List<AbstractInsnNode> returns = new ArrayList<>();
        boolean expandedFrames = false;
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() == Opcodes.RETURN) {
                returns.add(insn);
            }
            if (insn instanceof FrameNode frame && frame.type == Opcodes.F_NEW) {
                expandedFrames = true;
            }
        }
        require(!returns.isEmpty(), node, "damage returns");

        LabelNode start = new LabelNode();
        LabelNode end = new LabelNode();
        LabelNode handler = new LabelNode();
        InsnList begin = new InsnList();
        begin.add(new VarInsnNode(Opcodes.ALOAD, 0));
        begin.add(new VarInsnNode(Opcodes.ALOAD, 1));
        begin.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "beginHit",
                "(Ljava/lang/Object;Ljava/lang/Object;)V", false));
        begin.add(start);
        method.instructions.insert(begin);
        for (AbstractInsnNode insn : returns) {
            method.instructions.insertBefore(insn, new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "endHit", "()V", false));
        }
        method.instructions.add(end);
        method.instructions.add(handler);
        // The handler frame declares this, the DamageSource and the float parameter, with one
        // Throwable on the stack.
        method.instructions.add(new FrameNode(expandedFrames ? Opcodes.F_NEW : Opcodes.F_FULL, 3,
                new Object[] {node.name, "net/minecraft/world/damagesource/DamageSource", Opcodes.FLOAT}, 1,
                new Object[] {"java/lang/Throwable"}));
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, RUNTIME, "endHit", "()V", false));
        method.instructions.add(new InsnNode(Opcodes.ATHROW));
        method.tryCatchBlocks.add(new TryCatchBlockNode(start, end, handler, null));
        // beginHit needs two values stacked.
        method.maxStack = Math.max(method.maxStack, 2);
    }

    /**
     * Reports whether any call in the method is owned by the runtime class. The hooks these
     * transforms insert all have that owner, so a true result marks a method already patched.
     */
    private static boolean hasHook(MethodNode method) {
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof MethodInsnNode mi && mi.owner.equals(RUNTIME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches exact name and descriptor; a duplicate or no match throws, so callers always receive
     * one method.
     */
    private static MethodNode find(ClassNode node, String name, String descriptor) {
        MethodNode result = null;
        for (MethodNode method : node.methods) {
            if (method.name.equals(name) && method.desc.equals(descriptor)) {
                require(result == null, node, "duplicate method " + name);
                result = method;
            }
        }
        require(result != null, node, "missing method " + name);
        return result;
    }

    /**
     * Throws IllegalStateException with a message naming the failed check and the internal name of
     * the class.
     */
    private static void require(boolean value, ClassNode node, String reason) {
        if (!value) {
            throw new IllegalStateException("VeltaVio: unsupported " + reason + " in " + node.name);
        }
    }
}
