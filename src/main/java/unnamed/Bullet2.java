package unnamed;

/**
 * Adds nothing to Projectile. BulletManager casts its items to this type.
 */
final class Bullet2 extends Projectile
{
}
