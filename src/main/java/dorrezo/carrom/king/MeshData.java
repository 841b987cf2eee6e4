package dorrezo.carrom.king;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Builds the client-side vertex buffers that GameRenderer draws from, as flat triangle lists: 6
 * vertices per quad, 3 position floats and 2 texture floats per vertex. Each quad is wound
 * counter-clockwise as seen from the side it faces, since back faces are culled.
 * <p>
 * The board lies in the x-z plane: board point (x, y) is world (x, 0.125, -y), the playing
 * surface reaches 0.9 from the centre, a carrom man has radius 0.045 and the striker 0.063.
 */
class MeshData {
    /**
     * The number of sides per piece circle; piece() holds SEGMENTS * 18 vertices, 576 for 32.
     */
    static final int SEGMENTS = 32;
    static final float SURFACE = 0.9f;
    static final float FRAME = 1.0f;
    static final float SURFACE_Y = 0.1f;
    static final float FRAME_Y = 0.14f;
    static final float PIECE_HALF_HEIGHT = 0.025f;
    static final float ARC_RADIUS = 0.29925f;
    static final int ARC_SEGMENTS = 69;
    static final float ARC_DEGREES = 128.5f;

    /** Collects positions and texture coordinates of a triangle list. */
    static class Mesh {
        final float[] positions;
        final float[] textures;
        int vertices;

        Mesh(int vertexCount) {
            // The arrays are sized exactly, so writing more vertices than vertexCount throws
            // ArrayIndexOutOfBoundsException.
            positions = new float[vertexCount * 3];
            textures = new float[vertexCount * 2];
        }

        private void vertex(float[] p, float u, float v) {
            System.arraycopy(p, 0, positions, vertices * 3, 3);
            textures[vertices * 2] = u;
            textures[vertices * 2 + 1] = v;
            vertices++;
        }

        void triangle(float[] a, float[] b, float[] c, float[] out) {
            float[] n = cross(a, b, c);
            // When the normal of a, b, c points away from out, swapping b and c turns the triangle
            // to face out.
            if (n[0] * out[0] + n[1] * out[1] + n[2] * out[2] < 0) {
                float[] t = b;
                b = c;
                c = t;
            }
            vertex(a, 0, 0);
            vertex(b, 0, 1);
            vertex(c, 1, 1);
        }

        /** Corners in order around the quad; the texture spans it once. */
        void quad(float[] a, float[] b, float[] c, float[] d, float[] out) {
            float[] n = cross(a, b, c);
            boolean flip = n[0] * out[0] + n[1] * out[1] + n[2] * out[2] < 0;
            // Flipping reverses the corners to a, d, c, b, and uv is reordered with them so each
            // corner keeps its texture coordinate.
            float[][] p = flip ? new float[][]{a, d, c, b} : new float[][]{a, b, c, d};
            float[][] uv = flip ? new float[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}} : new float[][]{{0, 0}, {0, 1}, {1, 1}, {1, 0}};
            // Two triangles, 0-1-2 and 0-2-3, sharing the diagonal from the first corner to the
            // third.
            int[] order = {0, 1, 2, 0, 2, 3};
            for (int i : order) {
                vertex(p[i], uv[i][0], uv[i][1]);
            }
        }

        static float[] cross(float[] a, float[] b, float[] c) {
            float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
            float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
            // This is (b - a) x (c - a); only its direction is used, through the sign of a dot
            // product, so it needs no normalizing.
            return new float[]{uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
        }
    }

    static float[] p(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    static FloatBuffer buffer(float[] data) {
        // 4 bytes per float in native byte order for GL to read; position 0 makes reads start at
        // the first vertex.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    static void initData(GameRenderer renderer) {
        Mesh cube = board();
        renderer.mCubePositions = buffer(cube.positions);
        renderer.mCubeTextureCoordinates = buffer(cube.textures);

        // Only the striker's positions are kept: its texture coordinates equal the cylinder's,
        // since they do not depend on the radius.
        Mesh disk = piece(0.063f);
        Mesh cylinder = piece(0.045f);
        renderer.mDiskPositions = buffer(disk.positions);
        renderer.mCylinderPositions = buffer(cylinder.positions);
        renderer.mCylinderTextureCoordinates = buffer(cylinder.textures);

        Mesh tail = box();
        renderer.mArrowTailPositions = buffer(tail.positions);
        renderer.mArrowTailTextureCoordinates = buffer(tail.textures);
        renderer.mArrowHeadPositions = buffer(arrowHead().positions);
        renderer.mArcPositions = buffer(arc().positions);

        Mesh floor = floor();
        renderer.mFloorPositions = buffer(floor.positions);
        renderer.mFloorTextureCoordinates = buffer(floor.textures);

        // One glowing yellow for every colour-program draw; the largest is a ghost piece.
        float[] colors = new float[cylinder.vertices * 4];
        for (int i = 0; i < cylinder.vertices; i++) {
            colors[i * 4] = 0.6f;
            colors[i * 4 + 1] = 0.5f;
            colors[i * 4 + 2] = 0.1f;
            colors[i * 4 + 3] = 1.0f;
        }
        renderer.mObjectColors = buffer(colors);
    }

    /** The frame: 13 quads (78 vertices), then the playing surface: 1 quad (6 vertices). */
    static Mesh board() {
        // 84 = 4 rail tops + 8 sides + 1 bottom, 13 quads of 6, plus the surface quad.
        Mesh m = new Mesh(84);
        float[] up = p(0, 1, 0);
        float o = FRAME, s = SURFACE, t = FRAME_Y, b = 0;
        // top of the four rails
        m.quad(p(-o, t, -o), p(-o, t, -s), p(o, t, -s), p(o, t, -o), up);
        m.quad(p(-o, t, s), p(-o, t, o), p(o, t, o), p(o, t, s), up);
        m.quad(p(-o, t, -s), p(-o, t, s), p(-s, t, s), p(-s, t, -s), up);
        m.quad(p(s, t, -s), p(s, t, s), p(o, t, s), p(o, t, -s), up);
        // outer and inner sides
        for (int side = 0; side < 4; side++) {
            float[][] dir = {{0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
            float[] d = dir[side];
            float[] outer = d;
            // Inner sides face the centre, so their out direction is d reversed.
            float[] inner = p(-d[0], 0, -d[2]);
            m.quad(corner(d, o, -o, b), corner(d, o, -o, t), corner(d, o, o, t), corner(d, o, o, b), outer);
            // Inner walls start at the surface height, since only the part above the playing
            // surface shows.
            m.quad(corner(d, s, -s, SURFACE_Y), corner(d, s, -s, t), corner(d, s, s, t), corner(d, s, s, SURFACE_Y), inner);
        }
        m.quad(p(-o, b, -o), p(-o, b, o), p(o, b, o), p(o, b, -o), p(0, -1, 0));
        m.quad(p(-s, SURFACE_Y, -s), p(-s, SURFACE_Y, s), p(s, SURFACE_Y, s), p(s, SURFACE_Y, -s), up);
        return m;
    }

    /** A point on the side facing d, at distance dist from the centre, along - offset + of it. */
    static float[] corner(float[] d, float dist, float along, float y) {
        // On sides facing along x, along runs in z; on sides facing along z, it runs in x.
        return d[0] != 0 ? p(d[0] * dist, y, along) : p(along, y, d[2] * dist);
    }

    /**
     * A piece: the border (side wall and top rim ring, 384 vertices), then the face (top and
     * bottom disks, 192 vertices), centred on the origin.
     */
    static Mesh piece(float radius) {
        // 18 per segment: side quad 6, rim quad 6, top and bottom triangles 3 each.
        Mesh m = new Mesh(SEGMENTS * 18);
        float h = PIECE_HALF_HEIGHT, inner = radius * 0.8f;
        float step = (float) (2 * Math.PI / SEGMENTS);
        for (int i = 0; i < SEGMENTS; i++) {
            float c1 = (float) Math.cos(i * step), s1 = (float) Math.sin(i * step);
            float c2 = (float) Math.cos((i + 1) * step), s2 = (float) Math.sin((i + 1) * step);
            m.quad(p(radius * c1, -h, radius * s1), p(radius * c1, h, radius * s1),
                    p(radius * c2, h, radius * s2), p(radius * c2, -h, radius * s2), p(c1 + c2, 0, s1 + s2));
        }
        for (int i = 0; i < SEGMENTS; i++) {
            float c1 = (float) Math.cos(i * step), s1 = (float) Math.sin(i * step);
            float c2 = (float) Math.cos((i + 1) * step), s2 = (float) Math.sin((i + 1) * step);
            // The rim ring covers the top from 0.8 of the radius out to the edge.
            m.quad(p(inner * c1, h, inner * s1), p(radius * c1, h, radius * s1),
                    p(radius * c2, h, radius * s2), p(inner * c2, h, inner * s2), p(0, 1, 0));
        }
        for (int face = 1; face >= -1; face -= 2) {
            for (int i = 0; i < SEGMENTS; i++) {
                // The top disk stops at inner to meet the rim ring; the bottom disk spans the full
                // radius.
                float r = face > 0 ? inner : radius;
                float c1 = (float) Math.cos(i * step), s1 = (float) Math.sin(i * step);
                float c2 = (float) Math.cos((i + 1) * step), s2 = (float) Math.sin((i + 1) * step);
                int start = m.vertices;
                m.triangle(p(0, face * h, 0), p(r * c1, face * h, r * s1), p(r * c2, face * h, r * s2), p(0, face, 0));
                // the texture maps the disk onto its unit square
                for (int v = start; v < m.vertices; v++) {
                    // This maps x in -r..r onto u in 0..1: x = r gives 1, x = 0 gives 0.5.
                    m.textures[v * 2] = 0.5f + m.positions[v * 3] / (2 * r);
                    m.textures[v * 2 + 1] = 0.5f + m.positions[v * 3 + 2] / (2 * r);
                }
            }
        }
        return m;
    }

    /** A unit box from x 0 to 1, y 0 to 1, z -0.5 to 0.5; its bottom comes last (36 vertices). */
    static Mesh box() {
        // 6 quads of 6 vertices.
        Mesh m = new Mesh(36);
        float z0 = -0.5f, z1 = 0.5f;
        m.quad(p(0, 1, z0), p(0, 1, z1), p(1, 1, z1), p(1, 1, z0), p(0, 1, 0));
        m.quad(p(0, 0, z1), p(0, 1, z1), p(1, 1, z1), p(1, 0, z1), p(0, 0, 1));
        m.quad(p(0, 0, z0), p(0, 1, z0), p(1, 1, z0), p(1, 0, z0), p(0, 0, -1));
        m.quad(p(0, 0, z0), p(0, 1, z0), p(0, 1, z1), p(0, 0, z1), p(-1, 0, 0));
        m.quad(p(1, 0, z0), p(1, 1, z0), p(1, 1, z1), p(1, 0, z1), p(1, 0, 0));
        m.quad(p(0, 0, z0), p(0, 0, z1), p(1, 0, z1), p(1, 0, z0), p(0, -1, 0));
        return m;
    }

    /** A wedge pointing along x from its base at x 0: top and three sides (21 vertices). */
    static Mesh arrowHead() {
        // 21 = one triangle of 3 plus three quads of 6.
        Mesh m = new Mesh(21);
        float[] a = p(0, 0, -0.5f), b = p(0, 0, 0.5f), c = p(1, 0, 0);
        float[] a1 = p(0, 1, -0.5f), b1 = p(0, 1, 0.5f), c1 = p(1, 1, 0);
        m.triangle(a1, b1, c1, p(0, 1, 0));
        m.quad(a, a1, b1, b, p(-1, 0, 0));
        // Side normals only need to point outward, not be unit length, since only the dot
        // product's sign is used.
        m.quad(b, b1, c1, c, p(1, 0, 1));
        m.quad(c, c1, a1, a, p(1, 0, -1));
        return m;
    }

    /** A thin band along a circle of ARC_RADIUS, from angle 0 round to ARC_DEGREES (414 vertices). */
    static Mesh arc() {
        Mesh m = new Mesh(ARC_SEGMENTS * 6);
        // y 0.11 puts the band just above the surface at 0.1, so the surface does not hide it.
        float y = 0.11f, w = 0.006f;
        // 128.5 degrees over 69 steps gives about 1.86 degrees per quad.
        double step = Math.toRadians(ARC_DEGREES) / ARC_SEGMENTS;
        for (int i = 0; i < ARC_SEGMENTS; i++) {
            float c1 = (float) Math.cos(i * step), s1 = (float) Math.sin(i * step);
            float c2 = (float) Math.cos((i + 1) * step), s2 = (float) Math.sin((i + 1) * step);
            float r0 = ARC_RADIUS - w, r1 = ARC_RADIUS + w;
            // z is -r * sin, following the board-to-world rule that board y becomes world -y, so
            // angles grow the same way as on the board.
            m.quad(p(r0 * c1, y, -r0 * s1), p(r1 * c1, y, -r1 * s1), p(r1 * c2, y, -r1 * s2), p(r0 * c2, y, -r0 * s2), p(0, 1, 0));
        }
        return m;
    }

    /** A 12 by 12 floor of 6 by 6 tiles in the x-z plane from the origin (216 vertices). */
    static Mesh floor() {
        // 36 tiles of 6 vertices.
        Mesh m = new Mesh(216);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                // Each tile is 2 units wide and gets the whole texture once.
                float x = i * 2, z = j * 2;
                m.quad(p(x, 0, z), p(x, 0, z + 2), p(x + 2, 0, z + 2), p(x + 2, 0, z), p(0, 1, 0));
            }
        }
        return m;
    }
}
