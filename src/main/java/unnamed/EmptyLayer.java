/*
 * Adds nothing to Layer and declares no members of its own.
 */
package unnamed;

import engineModule.Layer;

public final class EmptyLayer extends Layer {
}
