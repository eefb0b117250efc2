package unnamed;

/**
 * Base type of ManagedBullet. It holds nothing.
 */
class Projectile
{
}
