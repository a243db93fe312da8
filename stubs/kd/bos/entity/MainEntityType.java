/*
 * Stand-in of the form platform (see README): an entity's type. Field kinds come from the
 * metadata the product ships as the resource metadata/<entity>.properties (field=kind).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

public class MainEntityType {
    private final String name;
    private final Properties fields = new Properties();

    public MainEntityType(String name) {
        this.name = name;
        try (InputStream in = MainEntityType.class.getResourceAsStream("/metadata/" + name + ".properties")) {
            if (in != null) {
                fields.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    /** The field of that name, or null when the metadata has none. */
    public FieldProp findProperty(String field) {
        String kind = fields.getProperty(field);
        return kind == null ? null : "mulbasedata".equals(kind) ? new MulBasedataProp(field) : new FieldProp(field);
    }
}
