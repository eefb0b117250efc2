/*
 * Holds one package-visible boolean, false until set.
 */
package unnamed;

public final class ToggleFlag {
    boolean enabled;
}
