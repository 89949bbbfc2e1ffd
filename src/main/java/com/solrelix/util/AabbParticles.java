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

    private static final double unitScale = 1.0;
    public static final int fullColor = 0xFFFFFF;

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
        int[][] edges = new int[12][];
        // нижняя грань, вдоль x
        edges[0] = edge(6, 0, 0, 0, 1, 0, 0);
        edges[1] = edge(6, 0, 0, 1, 1, 0, 1);
        // верхняя грань, вдоль x
        edges[2] = edge(6, 0, 1, 0, 1, 1, 0);
        edges[3] = edge(6, 0, 1, 1, 1, 1, 1);
        // нижняя грань, вдоль z
        edges[4] = edge(6, 0, 0, 0, 0, 0, 1);
        edges[5] = edge(6, 1, 0, 0, 1, 0, 1);
        // верхняя грань, вдоль z
        edges[6] = edge(6, 0, 1, 0, 0, 1, 1);
        edges[7] = edge(6, 1, 1, 0, 1, 1, 1);
        // вертикальные рёбра
        edges[8] = edge(6, 0, 0, 0, 0, 1, 0);
        edges[9] = edge(6, 1, 0, 0, 1, 1, 0);
        edges[10] = edge(6, 0, 0, 1, 0, 1, 1);
        edges[11] = edge(6, 1, 0, 1, 1, 1, 1);

        double boxHeight = box.m_82376_();
        for (int[] e : edges) {
            double x0 = x[e[0]], y0 = y[e[1]], z0 = z[e[2]];
            double x1 = x[e[3]], y1 = y[e[4]], z1 = z[e[5]];
            double len = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0) + (z1 - z0) * (z1 - z0));
            int segments = Math.min(64, Math.max(1, (int) Math.round(len / STEP_BLOCKS)));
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
        int fr = (from >> 16) & 0xFF;
        int fg = (from >> 8) & 0xFF;
        int fb = from & 0xFF;
        int tr = (to >> 16) & 0xFF;
        int tg = (to >> 8) & 0xFF;
        int tb = to & 0xFF;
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
