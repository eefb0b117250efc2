package unnamed;

/**
 * Battle key flags read by BattlePlayer.
 */
final class KeyState {
	static boolean cameraShift, reviveRequested;
}
