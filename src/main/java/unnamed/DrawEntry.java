package unnamed;

/**
 * One sprite in MapScene's draw list: type 1 player, 2 NPC, 3 monster; sortY is the cell row the
 * list is sorted by, and index the sprite's array index.
 */
final class DrawEntry {
    int type;
    int sortY;
    int index;
}
