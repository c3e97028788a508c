package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's font renderer: records what each frame draws instead of drawing it. */
public class Font {
    /** One drawn string: its ARGB colour, its outline colour (0 for none) and its scale. */
    public record Drawn(String text, int colour, int outline, float scale) {
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public void drawInBatch8xOutline(String text, int colour, int outline, float scale) {
        drawn.add(new Drawn(text, colour, outline, scale));
    }

    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    public void clear() {
        drawn.clear();
    }
}
