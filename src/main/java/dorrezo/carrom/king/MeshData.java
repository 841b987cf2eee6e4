package dorrezo.carrom.king;

/**
 * Builds the client-side vertex buffers that GameRenderer draws from.
 */
class MeshData {
    static void initData(GameRenderer renderer) {
    }
}
