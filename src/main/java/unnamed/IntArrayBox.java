/*
 * Holds an int array reference so it can be passed around as a single object.
 */
package unnamed;

public final class IntArrayBox
{
    int[] values;

    public IntArrayBox(int[] array)
    {
        values = array;
    }
}
