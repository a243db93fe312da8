/* Stand-in of the form platform (see README): a multi-basedata field. */
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {
    public MulBasedataProp(String name) {
        super(name);
    }
}
