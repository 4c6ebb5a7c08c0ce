package com.dortevel.master;

import com.instappy.riyaz.tv.R;

/**
 * Resource tables of the components: LayoutIds maps a component type to its layout (public int
 * fields "component_<type>", read by reflection), Styleables the attribute sets of the FW* widgets.
 */
public class ComponentLayouts {

    public static class LayoutIds {
        public static int component_101 = R.layout.component_101;
        public static int component_102 = R.layout.component_102;
        public static int component_103 = R.layout.component_103;
        public static int component_104 = R.layout.component_104;
        public static int component_105 = R.layout.component_105;
        public static int component_107 = R.layout.component_107;
        public static int component_108 = R.layout.component_108;
        public static int component_109 = R.layout.component_109;
        public static int component_110 = R.layout.component_110;
        public static int component_112 = R.layout.component_112;
        public static int component_114 = R.layout.component_114;
        public static int component_116 = R.layout.component_116;
        public static int component_117 = R.layout.component_117;
        public static int component_118 = R.layout.component_118;
    }

    public static class Styleables {
        public static final int[] TextViewPlus = R.styleable.TextViewPlus;
        public static final int[] SelectableRoundedImageView = R.styleable.SelectableRoundedImageView;
    }
}
