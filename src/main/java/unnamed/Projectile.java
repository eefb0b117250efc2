package unnamed;

/**
 * Base type of Bullet2. It holds nothing.
 */
class Projectile
{
}
