/*
 * Holds one component's type, title, element count, its Comp_Elements and a list of Element_Array
 * entries; there are only getters, so fields are set from within the package, and nothing keeps
 * element_count in step with the list size.
 */
package catalog.beans;

import java.util.ArrayList;

public class SpecialProducts {
    String comp_type,title,element_count;
    private Comp_Elements elements;

    public String getComp_type() {
        return comp_type;
    }

    public String getTitle() {
        return title;
    }

    public String getElement_count() {
        return element_count;
    }

    public ArrayList<Element_Array> getElement_array() {
        return element_array;
    }

    public Comp_Elements getElements() {
        return elements;
    }

    ArrayList<Element_Array> element_array;
}
