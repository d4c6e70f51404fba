package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite cut from one PNG. The .sprite file is UTF-8 text: every non-blank line not
 * starting with '#' is one animation, a list of frames separated by spaces. The sprite keeps one
 * frame table, numbered from 0 in the order its frames are given: a frame "x,y,w,h" (its rectangle
 * in the PNG) adds the next one, a plain number is the id of a frame the table holds already, and
 * a line starting with "frames" adds its rectangles to the table without making an animation. A
 * frame is drawn with its bottom centre at the sprite's position. Copies made with Sprite(Sprite)
 * share the frames and the image but keep their own state.
 */
public final class Sprite {

    /** The frame table: x, y, w, h of each frame id. */
    private int[][] rects;
    /** Each animation's frame ids. */
    private int[][] animations;
    private Image image;
    private int x;
    private int y;
    private int animation;
    private int frame;
    private int transform;
    private boolean looping = true;
    private int speed = 1;
    private int ticks;
    /** Drawn only while visible. */
    public boolean visible = true;
    /**
     * Set when the animation has shown its last frame: a looping one reports it until its next
     * frame shows, one that does not loop stays on its last frame and keeps it set. Selecting an
     * animation clears it.
     */
    public boolean finished;

    public Sprite(String spriteFile, String pngFile) {
        try {
            load(spriteFile);
            image = Image.createImage(pngFile);
        } catch (IOException e) {
            throw new RuntimeException(spriteFile + ": " + e.getMessage());
        }
    }

    private void load(String spriteFile) {
        String[] lines = TextUtil.split(TextUtil.readResource(spriteFile), "\n");
        Vector table = new Vector();
        Vector anims = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            boolean tableOnly = line.startsWith("frames");
            String[] frames = TextUtil.split(tableOnly ? line.substring(6).trim() : line, " ");
            int[] ids = new int[frames.length];
            for (int f = 0; f < ids.length; f++) {
                String[] parts = TextUtil.split(frames[f], ",");
                if (parts.length == 1) {
                    ids[f] = Integer.parseInt(parts[0].trim());
                    continue;
                }
                int[] rect = new int[4];
                for (int k = 0; k < 4; k++) {
                    rect[k] = Integer.parseInt(parts[k].trim());
                }
                ids[f] = table.size();
                table.addElement(rect);
            }
            if (!tableOnly) {
                anims.addElement(ids);
            }
        }
        rects = new int[table.size()][];
        table.copyInto(rects);
        animations = new int[anims.size()][];
        anims.copyInto(animations);
    }

    public Sprite(Sprite other) {
        rects = other.rects;
        animations = other.animations;
        image = other.image;
        animation = other.animation;
        transform = other.transform;
        looping = other.looping;
    }

    /** Selects an animation; selecting the current one keeps its frame. */
    public final void setAnimation(int index) {
        if (index != animation) {
            animation = index;
            frame = 0;
            ticks = 0;
            finished = false;
        }
    }

    public final void setAnimation(int index, int transform) {
        setAnimation(index);
        this.transform = transform;
    }

    public final int getAnimation() {
        return animation;
    }

    public final int getAnimationCount() {
        return animations.length;
    }

    /** Jumps to a frame of the current animation. */
    public final void setFrame(int index) {
        frame = index % getFrameCount();
        finished = false;
    }

    public final int getFrame() {
        return frame;
    }

    /** The id of the frame shown, its place in the sprite's frame table. */
    public final int getFrameId() {
        return animations[animation][frame];
    }

    public final int getFrameCount() {
        return animations[animation].length;
    }

    /** 0 draws as cut, 2 mirrors (the MIDP transform constants). */
    public final void setTransform(int transform) {
        this.transform = transform;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Calls of nextFrame per shown frame: 1 advances on every call, 0 holds the frame. */
    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /** Advances one frame; after the last one it wraps when looping, else it stays there. */
    public final void nextFrame() {
        if (speed == 0 || ++ticks < speed) {
            return;
        }
        ticks = 0;
        if (frame < getFrameCount() - 1) {
            frame++;
            finished = false;
        } else {
            finished = true;
            if (looping) {
                frame = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        paint(g, x, y);
    }

    public final void paint(Graphics g, int x, int y) {
        if (!visible) {
            return;
        }
        int[] r = rects[animations[animation][frame]];
        g.drawRegion(image, r[0], r[1], r[2], r[3], transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
