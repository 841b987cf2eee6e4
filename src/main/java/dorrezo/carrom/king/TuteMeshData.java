/*
 * Builds the 3D finger mesh once as flat triangle lists and hands them to the renderer in four
 * direct float buffers. The side arrays hold a rounded, elliptical tip on the negative-x side, two
 * tapered side walls running from x 0 to LENGTH, and a flat end cap. The top arrays hold a fan
 * that closes the tip at height 0.5 and a flat trapezoid over the walls. Vertices are stored as
 * (x, height, -y), so the second component is vertical. The tip loop must run first, since it
 * leaves height and strippedRadius set for the top trapezoid.
 */
package dorrezo.carrom.king;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TuteMeshData {

    /**
     * inc1 and inc2 are fixed literals, so changing this count alters how far each sweep turns as
     * well as the array sizes.
     */
    static final int CIRC_SEGMENTS = 32;
    static final float FINGER_CIRCLE_PORTION = 0.6666667F;
    /**
     * Scales the heights and tip rings; the side walls and end cap use their own literal radii of
     * 1.0 and 1.2.
     */
    static final float RADIUS = 1.0F;
    static final float LENGTH = 9.0F;

    public static void initData(TuteRenderer renderer) {
        // rounded tip strips, then two straight side strips and one end cap strip
        float[] sidePositions = new float[(CIRC_SEGMENTS * CIRC_SEGMENTS + 3 * CIRC_SEGMENTS) * 6 * 3];
        // 32×32 tip quads plus 96 quads for the two walls and the end cap make 1120 quads of 6
        // vertices each, so 6720 vertices, 20160 position floats and 13440 texture floats.
        float[] sideTextureCoordinates = new float[(CIRC_SEGMENTS * CIRC_SEGMENTS + 3 * CIRC_SEGMENTS) * 6 * 2];
        // 32 fan triangles plus 2 trapezoid triangles make 34 triangles, so 102 vertices and 306
        // floats.
        float[] topPositions = new float[(CIRC_SEGMENTS + 2) * 3 * 3];
        float[] topTextureCoordinates = new float[(CIRC_SEGMENTS + 2) * 3 * 2];
        // 32 steps of inc2 carry theta from π/2 to about 3π/2, so cos(theta) is never positive and
        // the tip bulges from x 0 to x -1.4.
        float theta = (float) (Math.PI / 2);
        // 32 steps of inc1 carry alpha from -π/2 to about 0.5236 rad, so the heights run from -1
        // to 0.5 and the ring at the cut has a radius of about 0.866.
        float inc1 = 0.06544985F;
        float inc2 = 0.09817477F;
        float strippedRadius = 0.0F;
        float height = 0.0F;
        int posIndexSide = 0;
        int posIndexTop = 0;
        int coordIndexTop = 0;
        int coordIndexSide = 0;

        for (int i = 0; i < CIRC_SEGMENTS; i++) {
            float x1 = 0.0F;
            float y1 = 0.0F;
            float x4 = 0.0F;
            float y4 = 0.0F;

            float alpha = (float) (-Math.PI / 2);

            for (int t = 0; t < CIRC_SEGMENTS; t++) {
                float z1 = RADIUS * (float) Math.sin(alpha);
                float r1 = RADIUS * (float) Math.cos(alpha);

                // x is stretched by 1.4 while y is not, making the tip elliptical; corner 2 is at
                // (theta, alpha) and corner 3 at (theta+inc2, alpha).
                float x2 = (float) Math.cos(theta) * r1 * 1.4F;
                float y2 = r1 * (float) Math.sin(theta);
                float x3 = (float) Math.cos(theta + inc2) * r1 * 1.4F;
                float y3 = r1 * (float) Math.sin(theta + inc2);

                alpha += inc1;
                float z2 = RADIUS * (float) Math.sin(alpha);
                float r2 = RADIUS * (float) Math.cos(alpha);

                // Corners 1 and 4 lie on the next ring up; after the last pass they hold the top
                // ring at the cut, which the fan below reuses.
                x1 = (float) Math.cos(theta) * r2 * 1.4F;
                y1 = r2 * (float) Math.sin(theta);
                x4 = (float) Math.cos(theta + inc2) * r2 * 1.4F;
                y4 = r2 * (float) Math.sin(theta + inc2);

                // Each quad is emitted as the two triangles 2-4-1 and 2-3-4.
                sidePositions[posIndexSide++] = x2;
                sidePositions[posIndexSide++] = z1;
                sidePositions[posIndexSide++] = -y2;

                sidePositions[posIndexSide++] = x4;
                sidePositions[posIndexSide++] = z2;
                sidePositions[posIndexSide++] = -y4;

                sidePositions[posIndexSide++] = x1;
                sidePositions[posIndexSide++] = z2;
                sidePositions[posIndexSide++] = -y1;

                sidePositions[posIndexSide++] = x2;
                sidePositions[posIndexSide++] = z1;
                sidePositions[posIndexSide++] = -y2;

                sidePositions[posIndexSide++] = x3;
                sidePositions[posIndexSide++] = z1;
                sidePositions[posIndexSide++] = -y3;

                sidePositions[posIndexSide++] = x4;
                sidePositions[posIndexSide++] = z2;
                sidePositions[posIndexSide++] = -y4;

                // Each quad maps the whole texture: corner 1 gets (0,0), corner 2 (0,1), corner 3
                // (1,1) and corner 4 (1,0).
                sideTextureCoordinates[coordIndexSide++] = 0.0F;
                sideTextureCoordinates[coordIndexSide++] = 1.0F;

                sideTextureCoordinates[coordIndexSide++] = 1.0F;
                sideTextureCoordinates[coordIndexSide++] = 0.0F;

                sideTextureCoordinates[coordIndexSide++] = 0.0F;
                sideTextureCoordinates[coordIndexSide++] = 0.0F;

                sideTextureCoordinates[coordIndexSide++] = 0.0F;
                sideTextureCoordinates[coordIndexSide++] = 1.0F;

                sideTextureCoordinates[coordIndexSide++] = 1.0F;
                sideTextureCoordinates[coordIndexSide++] = 1.0F;

                sideTextureCoordinates[coordIndexSide++] = 1.0F;
                sideTextureCoordinates[coordIndexSide++] = 0.0F;
            }

            // alpha is reset for every wedge, so these come out the same each time, about 0.5 and
            // 0.866.
            height = RADIUS * (float) Math.sin(alpha);
            strippedRadius = RADIUS * (float) Math.cos(alpha);

            // The fan below uses x1/y1 and x4/y4, which were computed with the old theta, so
            // advancing theta here does not shift it.
            theta += inc2;

            // topPositions

            topPositions[posIndexTop++] = 0.0F;
            // A triangle from the centre (0, 0.5, 0) to this wedge's two cut-ring points closes
            // the tip at height 0.5.
            topPositions[posIndexTop++] = height;
            topPositions[posIndexTop++] = 0.0F;

            topPositions[posIndexTop++] = x1;
            topPositions[posIndexTop++] = height;
            topPositions[posIndexTop++] = -y1;

            topPositions[posIndexTop++] = x4;
            topPositions[posIndexTop++] = height;
            topPositions[posIndexTop++] = -y4;

            topTextureCoordinates[coordIndexTop++] = 0.0F;
            topTextureCoordinates[coordIndexTop++] = 1.0F;

            topTextureCoordinates[coordIndexTop++] = 1.0F;
            topTextureCoordinates[coordIndexTop++] = 0.0F;

            topTextureCoordinates[coordIndexTop++] = 0.0F;
            topTextureCoordinates[coordIndexTop++] = 0.0F;
        }

        int numEdges = 2;
        for (int n = 0; n < numEdges; n++) {
            float x1 = 0.0F;
            float x2 = 0.0F;
            float x3 = LENGTH;
            float x4 = LENGTH;

            // On side 0 the third component runs from cos(alpha) at x 0 to 1.2·cos(alpha) at x 9,
            // so at alpha 0 the wall widens from 1.0 to 1.2; at x 0 it meets the tip's theta =
            // 3π/2 edge, where the third component is also cos(alpha).
            float radius1 = -1.0F;
            float radius2 = -1.2F;

            // Mirroring y while also swapping the x ends keeps this wall's triangles facing the
            // same way, relative to the finger, as side 0's.
            if (n == 1) {
                x1 = LENGTH;
                x2 = LENGTH;
                x3 = 0.0F;
                x4 = 0.0F;
                radius1 = 1.2F;
                radius2 = 1.0F;
            }

            float alpha = (float) (-Math.PI / 2);
            for (int t = 0; t < CIRC_SEGMENTS; t++)
            {
                float z1 = RADIUS * (float) Math.sin(alpha);
                float y2 = radius1 * (float) Math.cos(alpha);
                float y3 = radius2 * (float) Math.cos(alpha);

                alpha += inc1;

                float z2 = RADIUS * (float) Math.sin(alpha);
                float y1 = radius1 * (float) Math.cos(alpha);
                float y4 = radius2 * (float) Math.cos(alpha);

                // Same corner order and texture layout as the tip quads, with corners 1 and 4 on
                // the upper alpha.
                sidePositions[posIndexSide++] = x2;
                sidePositions[posIndexSide++] = z1;
                sidePositions[posIndexSide++] = -y2;

                sidePositions[posIndexSide++] = x4;
                sidePositions[posIndexSide++] = z2;
                sidePositions[posIndexSide++] = -y4;

                sidePositions[posIndexSide++] = x1;
                sidePositions[posIndexSide++] = z2;
                sidePositions[posIndexSide++] = -y1;

                sidePositions[posIndexSide++] = x2;
                sidePositions[posIndexSide++] = z1;
                sidePositions[posIndexSide++] = -y2;

                sidePositions[posIndexSide++] = x3;
                sidePositions[posIndexSide++] = z1;
                sidePositions[posIndexSide++] = -y3;

                sidePositions[posIndexSide++] = x4;
                sidePositions[posIndexSide++] = z2;
                sidePositions[posIndexSide++] = -y4;

                sideTextureCoordinates[coordIndexSide++] = 0.0F;
                sideTextureCoordinates[coordIndexSide++] = 1.0F;

                sideTextureCoordinates[coordIndexSide++] = 1.0F;
                sideTextureCoordinates[coordIndexSide++] = 0.0F;

                sideTextureCoordinates[coordIndexSide++] = 0.0F;
                sideTextureCoordinates[coordIndexSide++] = 0.0F;

                sideTextureCoordinates[coordIndexSide++] = 0.0F;
                sideTextureCoordinates[coordIndexSide++] = 1.0F;

                sideTextureCoordinates[coordIndexSide++] = 1.0F;
                sideTextureCoordinates[coordIndexSide++] = 1.0F;

                sideTextureCoordinates[coordIndexSide++] = 1.0F;
                sideTextureCoordinates[coordIndexSide++] = 0.0F;

            }
        }

        // The top strip is about 1.73 wide at the tip and 1.2 times that at the far end, matching
        // the side taper.
        float y1 = -strippedRadius;
        float y2 = strippedRadius;
        float y3 = -strippedRadius * 1.2F;
        float y4 = strippedRadius * 1.2F;
        float z1 = height;
        float z2 = height;

        // The triangles are (0,+0.866)-(9,-1.039)-(0,-0.866) and (0,+0.866)-(9,+1.039)-(9,-1.039)
        // in (x, third component), all at height 0.5, since z1 equals z2.
        topPositions[posIndexTop++] = 0.0F;
        topPositions[posIndexTop++] = z1;
        topPositions[posIndexTop++] = -y1;

        topPositions[posIndexTop++] = LENGTH;
        topPositions[posIndexTop++] = z2;
        topPositions[posIndexTop++] = -y4;

        topPositions[posIndexTop++] = 0.0F;
        topPositions[posIndexTop++] = z1;
        topPositions[posIndexTop++] = -y2;

        topPositions[posIndexTop++] = 0.0F;
        topPositions[posIndexTop++] = z2;
        topPositions[posIndexTop++] = -y1;

        topPositions[posIndexTop++] = LENGTH;
        topPositions[posIndexTop++] = z1;
        topPositions[posIndexTop++] = -y3;

        topPositions[posIndexTop++] = LENGTH;
        topPositions[posIndexTop++] = z2;
        topPositions[posIndexTop++] = -y4;

        topTextureCoordinates[coordIndexTop++] = 0.0F;
        topTextureCoordinates[coordIndexTop++] = 1.0F;

        topTextureCoordinates[coordIndexTop++] = 1.0F;
        topTextureCoordinates[coordIndexTop++] = 0.0F;

        topTextureCoordinates[coordIndexTop++] = 0.0F;
        topTextureCoordinates[coordIndexTop++] = 0.0F;

        topTextureCoordinates[coordIndexTop++] = 0.0F;
        topTextureCoordinates[coordIndexTop++] = 1.0F;

        topTextureCoordinates[coordIndexTop++] = 1.0F;
        topTextureCoordinates[coordIndexTop++] = 1.0F;

        topTextureCoordinates[coordIndexTop++] = 1.0F;
        topTextureCoordinates[coordIndexTop++] = 0.0F;

        // end cap at the far end of the finger
        float radius2 = -1.2F;
        // The cap repeats the walls' alpha sweep with the far-end radius of 1.2, so its outline
        // matches where the walls end at x 9.
        float alpha = (float) (-Math.PI / 2);
        // Each strip spans ±y4 at its lower height z1 and ±y3 at its upper height z2.
        for (int t = 0; t < CIRC_SEGMENTS; t++) {
            z1 = RADIUS * (float) Math.sin(alpha);
            y4 = radius2 * (float) Math.cos(alpha);

            alpha += inc1;

            z2 = RADIUS * (float) Math.sin(alpha);
            y3 = radius2 * (float) Math.cos(alpha);

            // Triangles (z2,+y3)-(z1,-y4)-(z1,+y4) and (z2,+y3)-(z2,-y3)-(z1,-y4); in the first
            // strip z1 is -1 and y4 is 0, so its bottom edge shrinks to a point.
            sidePositions[posIndexSide++] = LENGTH;
            sidePositions[posIndexSide++] = z2;
            sidePositions[posIndexSide++] = y3;

            sidePositions[posIndexSide++] = LENGTH;
            sidePositions[posIndexSide++] = z1;
            sidePositions[posIndexSide++] = -y4;

            sidePositions[posIndexSide++] = LENGTH;
            sidePositions[posIndexSide++] = z1;
            sidePositions[posIndexSide++] = y4;

            sidePositions[posIndexSide++] = LENGTH;
            sidePositions[posIndexSide++] = z2;
            sidePositions[posIndexSide++] = y3;

            sidePositions[posIndexSide++] = LENGTH;
            sidePositions[posIndexSide++] = z2;
            sidePositions[posIndexSide++] = -y3;

            sidePositions[posIndexSide++] = LENGTH;
            sidePositions[posIndexSide++] = z1;
            sidePositions[posIndexSide++] = -y4;

            sideTextureCoordinates[coordIndexSide++] = 0.0F;
            sideTextureCoordinates[coordIndexSide++] = 1.0F;

            sideTextureCoordinates[coordIndexSide++] = 1.0F;
            sideTextureCoordinates[coordIndexSide++] = 0.0F;

            sideTextureCoordinates[coordIndexSide++] = 0.0F;
            sideTextureCoordinates[coordIndexSide++] = 0.0F;

            sideTextureCoordinates[coordIndexSide++] = 0.0F;
            sideTextureCoordinates[coordIndexSide++] = 1.0F;

            sideTextureCoordinates[coordIndexSide++] = 1.0F;
            sideTextureCoordinates[coordIndexSide++] = 1.0F;

            sideTextureCoordinates[coordIndexSide++] = 1.0F;
            sideTextureCoordinates[coordIndexSide++] = 0.0F;
        }

        // Allocates 4 bytes per float in a direct buffer with native byte order. put leaves the
        // position at the end, so position(0) rewinds it for readers that start at the current
        // position.
        renderer.mSidePositions = ByteBuffer.allocateDirect(sidePositions.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) renderer.mSidePositions.put(sidePositions)).position(0);

        renderer.mSideTextureCoordinates = ByteBuffer.allocateDirect(sideTextureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) renderer.mSideTextureCoordinates.put(sideTextureCoordinates)).position(0);

        renderer.mTopPositions = ByteBuffer.allocateDirect(topPositions.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) renderer.mTopPositions.put(topPositions)).position(0);

        renderer.mTopTextureCoordinates = ByteBuffer.allocateDirect(topTextureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) renderer.mTopTextureCoordinates.put(topTextureCoordinates)).position(0);
    }
}
