/*
 * Final subclass of Projectile that declares no members of its own.
 */
package unnamed;

final class ManagedBullet extends Projectile
{
}
