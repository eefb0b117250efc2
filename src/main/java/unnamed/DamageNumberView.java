/*
 * Shows floating damage numbers during battle. addNumber queues entries in a Vector that is
 * created on first use. Each render call moves the entries sideways, drops them faster each frame,
 * draws their text digit by digit from one strip image cut into ten equal cells, and removes an
 * entry once its life counter passes 10. Entry x is in world space and is shifted by
 * GameData.offsetX when drawn, while y is used as is.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Layer;

public final class DamageNumberView extends Layer
{
    /**
     * Stays null until the first addNumber call; render draws nothing while it is null.
     */
    private Vector numbers;
    /**
     * Holds the ten digit glyphs side by side, in the order of digits; stays null if the image
     * fails to load.
     */
    private Image numberImage;
    /**
     * A character's index here is its cell in numberImage. A character not listed is not drawn but
     * still takes up one cell width, because positions use the text index.
     */
    private char[] digits = new char[]
        {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
        };
    private int frameIndex = 0;

    public DamageNumberView()
    {
        if (numberImage == null)
        {
            try
            {
                numberImage = Image.createImage("/res/battle/num/num0.png");
            }
            catch (IOException e)
            {
                System.out.println("伤害图没找到");
            }
        }
    }

    public final void addNumber(String name, int startX, int startY, int drop, int direction)
    {
        if (numbers == null)
        {
            numbers = new Vector();
        }

        numbers.addElement(new DamageNumber(name, startX, startY, drop, direction));
    }

    public final void render(Graphics g)
    {
        if (numbers != null)
        {
            for (Enumeration enumeration = numbers.elements(); enumeration.hasMoreElements();)
            {
                DamageNumber spawn;

                // drift 0 moves left 2 per frame, 1 stays put, and any other value drifts right.
                if ((spawn = (DamageNumber)enumeration.nextElement()).drift == 0)
                {
                    spawn.x -= 2;
                }
                else if (spawn.drift == 1)
                {
                }
                else
                {
                    spawn.x += 2;
                }

                // life rises by 2 after each frame, so the fall speeds up. If life starts at 0, y
                // gains 0, 2, 4, 6, 8 and 10 over six frames, and then life reaches 12 and the
                // entry is removed.
                spawn.y += spawn.life;
                int drawX = spawn.x - GameData.offsetX;
                int drawY = spawn.y;
                // Each cell is a tenth of the strip; for example, a 100-pixel-wide strip gives
                // 10-pixel cells.
                int digitWidth = numberImage.getWidth() / digits.length;
                int digitHeight = numberImage.getHeight();
                String text = String.valueOf(spawn.name);

                for (int index = 0; index < text.length(); ++index)
                {
                    for (int digit = 0; digit < digits.length; ++digit)
                    {
                        if (text.charAt(index) == digits[digit])
                        {
                            // The clip opens one cell at the character's slot, and the strip is
                            // shifted left by digit cells so that glyph lands in it. For example,
                            // '7' at index 1 with 10-pixel cells clips from x+10 to x+20 and draws
                            // the strip at x+10-70. Anchor 20 is TOP|LEFT.
                            g.setClip(drawX + index * digitWidth, drawY, digitWidth, digitHeight);
                            g.drawImage(numberImage, drawX + index * digitWidth - digit * digitWidth, drawY - 0 * digitHeight, 20);
                            break;
                        }
                    }
                }

                spawn.life += 2;

                if (spawn.life > 10)
                {
                    numbers.removeElementAt(numbers.indexOf(spawn));
                }
            }
        }
    }
}
