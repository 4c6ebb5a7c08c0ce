/*
 * One component of a screen as Gson reads it from a reply's comp_array: its type, its elements,
 * its layout properties and the parent and tag ids it links to. Each getter returns the parsed
 * value, or null for a key the reply left out.
 */
package catalog.beans;

/**
 * One component of a catalogue screen (banner, grid, list...).
 */
public class Screen_Component {
    Comp_Elements elements;
    String comp_type;
    Component_Properties component_properties;
    String title;
    String parent_id;
    String screen_type;
    String tag_id;

    public Comp_Elements getElements() {
        return elements;
    }

    public String getComp_type() {
        return comp_type;
    }

    public Component_Properties getComponent_properties() {
        return component_properties;
    }

    public String getTitle() {
        return title;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public String getTag_id() {
        return tag_id;
    }

    /**
     * Layout hints of a component; span and view_all both stay text and are null when absent.
     */
    public static class Component_Properties {
        String span;
        String view_all;

        public String getSpan() {
            return span;
        }

        public String getView_all() {
            return view_all;
        }
    }
}
