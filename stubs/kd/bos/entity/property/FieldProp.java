/* Stand-in of the form platform (see README): a field of an entity. */
package kd.bos.entity.property;

public class FieldProp {
    private final String name;

    public FieldProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
