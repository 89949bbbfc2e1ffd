package com.solrelix.util;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Утилита для отрисовки контуров AABB частицами пыли.
 */
public final class AabbParticles {

    private static final double STEP_BLOCKS = 1.0;

    // Восстанавливает константу по индексу в таблице ключей и ключу вызова.
    private static int decode(int index, int key) {
        return ((keyTable[index] ^ key ^ (index ^ 0xa0e5746b)) - 15606 + 16875 + 34330 - 62424 - 22972 + 53701
                + 52707 ^ 0x2cb) - 14682;
    }

    private static final int[] keyTable;
    // Таблица ключей: строка режется на 4-байтные big-endian слова, каждое ксорится с delta.
    static {
        try {
            int delta = -427284692;
            byte[] b = "".getBytes("ISO-8859-1");
            int n = b.length / 4;
            int[] k = new int[n];
            int p = 0;
            int q = 0;
            while (true) {
                int v = (b[p] & 0xFF) << 24 | (b[p + 1] & 0xFF) << 16 | (b[p + 2] & 0xFF) << 8 | (b[p + 3] & 0xFF);
                v ^= delta;
                k[q] = v;
                p += 4;
                q++;
                if (q >= n) {
                    keyTable = k;
                    break;
                }
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception cause) {
            throw new RuntimeException(cause);
        }
    }

    private static final int mask = decode(31, 0x17E09DBD);

    private static final double unitScale = 1.0;
    public static final int fullColor = decode(30, 0x52D96842);

    /**
     * Приёмник сэмплированных точек: координаты и цвет в долях от 0 до 1.
     */
    @FunctionalInterface
    private interface ParticleAcceptor {
        void accept(double x, double y, double z, float r, float g, float b);
    }

    /**
     * Сэмплирует рёбра AABB с шагом STEP_BLOCKS блоков (число отрезков на ребро ограничено)
     * и вызывает {@code acceptor.accept(x, y, z, r, g, b)} для каждой точки;
     * цвет — градиент по высоте от {@code start} через {@code mid} к {@code end}.
     *
     * @param box   куб для отрисовки; при {@code null} ничего не делается
     * @param start цвет низа коробки
     * @param mid   цвет середины коробки по высоте
     * @param end   цвет верха коробки
     * @param acceptor приёмник точек
     */
    private static void sampleBoxEdges(AABB box, int start, int mid, int end, ParticleAcceptor acceptor) {
        if (box == null) return;

        // Минимальная и максимальная координаты по каждой оси
        final double[] x = { box.f_82288_, box.f_82291_ };
        final double[] y = { box.f_82289_, box.f_82292_ };
        final double[] z = { box.f_82290_, box.f_82293_ };

        // Каждое ребро: индексы (x, y, z) начала и (x, y, z) конца в массивах x, y, z.
        // 12 рёбер соединяют вершины, отличающиеся ровно в одной координате.
        int[][] edges = new int[decode(0, 0x04C732F9)][];
        // нижняя грань, вдоль x
        edges[0] = edge(decode(1, 0xA7AC2162), 0, 0, 0, 1, 0, 0);
        edges[1] = edge(decode(2, 0x7A09058E), 0, 0, 1, 1, 0, 1);
        // верхняя грань, вдоль x
        edges[2] = edge(decode(3, 0xAEDB9B25), 0, 1, 0, 1, 1, 0);
        edges[3] = edge(decode(4, 0x18E0244A), 0, 1, 1, 1, 1, 1);
        // нижняя грань, вдоль z
        edges[4] = edge(decode(5, 0x63E7003D), 0, 0, 0, 0, 0, 1);
        edges[5] = edge(decode(6, 0x55D2ADD9), 1, 0, 0, 1, 0, 1);
        // верхняя грань, вдоль z
        edges[decode(7, 0xC57C62DF)] = edge(decode(8, 0xFCA015D6), 0, 1, 0, 0, 1, 1);
        edges[decode(9, 0xD08B6FD0)] = edge(decode(10, 0xAB360086), 1, 1, 0, 1, 1, 1);
        // вертикальные рёбра
        edges[decode(11, 0xD1739052)] = edge(decode(12, 0x98293E0A), 0, 0, 0, 0, 1, 0);
        edges[decode(13, 0xFF5F6D49)] = edge(decode(14, 0xF1E7E6FC), 1, 0, 0, 1, 1, 0);
        edges[decode(15, 0x704E3933)] = edge(decode(16, 0x23228FA9), 0, 0, 1, 0, 1, 1);
        edges[decode(17, 0x4FD25D5F)] = edge(decode(18, 0xEC5AF16A), 1, 0, 1, 1, 1, 1);

        double boxHeight = box.m_82376_();
        for (int[] e : edges) {
            double x0 = x[e[0]], y0 = y[e[1]], z0 = z[e[2]];
            double x1 = x[e[3]], y1 = y[e[4]], z1 = z[e[5]];
            double len = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0) + (z1 - z0) * (z1 - z0));
            int segments = Math.min(decode(19, 0x91E73AFF), Math.max(1, (int) Math.round(len / STEP_BLOCKS)));
            for (int i = 0; i <= segments; i++) {
                double t = (double) i / segments;
                double px = x0 + (x1 - x0) * t;
                double py = y0 + (y1 - y0) * t;
                double pz = z0 + (z1 - z0) * t;
                double colorT = boxHeight <= 0.0 ? 0.0 : (py - box.f_82289_) / boxHeight;
                float[] rgb = gradientColor(start, mid, end, colorT);
                acceptor.accept(px, py, pz, rgb[0], rgb[1], rgb[2]);
            }
        }
    }

    // Массив заданной длины, начало которого заполнено индексами концов ребра.
    private static int[] edge(int length, int... ends) {
        int[] edge = new int[length];
        for (int i = 0; i < ends.length; i++) {
            edge[i] = ends[i];
        }
        return edge;
    }

    public static void spawnBoxParticles(ServerLevel level, AABB box, int start, int mid, int end) {
        sampleBoxEdges(box, start, mid, end, (px, py, pz, r, g, b) -> level.m_8767_(
                new DustParticleOptions(new Vector3f(r, g, b), (float) unitScale),
                px, py, pz, 1, 0.0, 0.0, 0.0, 0.0));
    }

    public static void spawnNearbyBox(Level level, BlockPos target, List<AABB> boxes, int start, int mid, int end) {
        if (boxes.isEmpty()) return;
        if (level.m_45924_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 64.0, false) == null) return;
        for (AABB b : boxes) {
            sampleBoxEdges(b, start, mid, end, (px, py, pz, r, g, b2) -> level.m_7106_(
                    new DustParticleOptions(new Vector3f(r, g, b2), (float) unitScale),
                    px, py, pz, 0.0, 0.0, 0.0));
        }
    }

    private static float[] interpolateColor(int from, int to, double t) {
        double clamped = Math.max(0.0, Math.min(1.0, t));
        int fr = (from >> decode(20, 0x05020729)) & decode(21, 0x4E2104AC);
        int fg = (from >> decode(22, 0x4036878E)) & decode(23, 0x6472AD08);
        int fb = from & decode(24, 0x4F09737F);
        int tr = (to >> decode(25, 0x1DBD5EBE)) & decode(26, 0xDC33E56C);
        int tg = (to >> decode(27, 0x61C63AB9)) & decode(28, 0x406AC92D);
        int tb = to & decode(29, 0x1E39BCBA);
        return new float[] {
                (float) ((fr + (tr - fr) * clamped) / 255.0),
                (float) ((fg + (tg - fg) * clamped) / 255.0),
                (float) ((fb + (tb - fb) * clamped) / 255.0),
        };
    }

    private static float[] gradientColor(int c1, int c2, int c3, double t) {
        double clamped = Math.max(0.0, Math.min(1.0, t));
        return clamped < 0.5 ? interpolateColor(c1, c2, clamped / 0.5) : interpolateColor(c2, c3, (clamped - 0.5) / 0.5);
    }
}
