/*
 * Stand-in for androidx.renderscript's ScriptIntrinsicBlur (it ships only with Android's build
 * tools): a Gaussian blur of each of the four 8-bit channels, as RenderScript's own: the kernel
 * spans ceil(radius) pixels on each side with sigma = 0.4 * radius + 0.6, applied across, then
 * down, with edge pixels repeated.
 */
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5;

    private Allocation input;

    private ScriptIntrinsicBlur() { }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.getType().width;
        int height = input.getType().height;
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] across = new int[width * height];
        blur(input.pixels, across, height, width, width, 1, kernel);
        blur(across, output.pixels, width, height, 1, width, kernel);
    }

    /**
     * Blurs along one direction: each of the count lines (first pixel at line * lineStep) has
     * length pixels, step apart.
     */
    private static void blur(int[] src, int[] dst, int count, int length, int lineStep, int step, float[] kernel) {
        int r = kernel.length / 2;
        for (int line = 0; line < count; line++) {
            int first = line * lineStep;
            for (int x = 0; x < length; x++) {
                float c0 = 0, c1 = 0, c2 = 0, c3 = 0;
                for (int i = -r; i <= r; i++) {
                    int p = src[first + Math.min(length - 1, Math.max(0, x + i)) * step];
                    float k = kernel[i + r];
                    c0 += (p & 0xff) * k;
                    c1 += (p >>> 8 & 0xff) * k;
                    c2 += (p >>> 16 & 0xff) * k;
                    c3 += (p >>> 24) * k;
                }
                dst[first + x * step] = channel(c3) << 24 | channel(c2) << 16 | channel(c1) << 8 | channel(c0);
            }
        }
    }

    private static int channel(float value) {
        return Math.min(255, Math.round(value));
    }
}
