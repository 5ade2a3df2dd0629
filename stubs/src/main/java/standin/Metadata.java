/*
 * Stand-in for the host platform: reads the entities' and forms' metadata JSON (resources folder
 * metadata/) into entity types with their properties, entries and tables.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public final class Metadata {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Metadata() {
    }

    /** The metadata JSON of an entity or form, or null when there is none. */
    public static JSONObject json(String name) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of every entity and form that has metadata. */
    public static TreeSet<String> names() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = Metadata.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                File[] files = new File(dirs.nextElement().toURI()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    names.add(file.getName().replace(".json", ""));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** The shared type of an entity, or null when it has no metadata. */
    public static synchronized MainEntityType type(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            JSONObject json = json(name);
            if (json == null) {
                return null;
            }
            type = create(json);
            TYPES.put(name, type);
            fill(type, json);
        }
        return type;
    }

    /** A new type built from the metadata JSON. */
    public static MainEntityType build(JSONObject json) {
        MainEntityType type = create(json);
        fill(type, json);
        return type;
    }

    private static MainEntityType create(JSONObject json) {
        MainEntityType type = "basedata".equals(json.getString("kind")) ? new BasedataEntityType() : new MainEntityType();
        type.setName(json.getString("name"));
        type.setSource(json);
        if (type instanceof BasedataEntityType && json.containsKey("nameProperty")) {
            ((BasedataEntityType) type).setNameProperty(json.getString("nameProperty"));
        }
        return type;
    }

    private static void fill(MainEntityType type, JSONObject json) {
        type.setAlias(json.getString("table"));
        type.setDbIgnore(type.getAlias() == null);
        type.addProperty(simple("id", "long".equals(json.getString("pkType")) ? Long.class : String.class, "FID", true));
        fields(type, json.getJSONArray("fields"));
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            EntryType entryType = new EntryType(entry.getString("name"));
            entryType.setAlias(entry.getString("table"));
            entryType.setDbIgnore(entryType.getAlias() == null);
            entryType.addProperty(simple("id", String.class, "FENTRYID", true));
            entryType.addProperty(simple("seq", Integer.class, "FSEQ", false));
            fields(entryType, entry.getJSONArray("fields"));
            type.addProperty(new EntryProp(entryType));
        }
    }

    private static DynamicSimpleProperty simple(String name, Class<?> javaType, String column, boolean primaryKey) {
        DynamicSimpleProperty property = javaType == Long.class ? new LongProp() : new DynamicSimpleProperty(javaType);
        property.setName(name);
        property.setAlias(column);
        property.setPrimaryKey(primaryKey);
        return property;
    }

    private static void fields(DynamicObjectType type, JSONArray fields) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String name = field.getString("name");
            String kind = field.getString("type");
            DynamicProperty property;
            switch (kind) {
                case "text":
                case "localetext":
                    TextProp text = new TextProp("text".equals(kind) ? String.class : LocaleString.class);
                    text.setMaxLenth(field.getIntValue("maxLength"));
                    property = text;
                    break;
                case "combo":
                    property = new ComboProp();
                    break;
                case "long":
                    property = new LongProp();
                    break;
                case "integer":
                case "time":
                    property = new DynamicSimpleProperty(Integer.class);
                    break;
                case "decimal":
                    property = new DynamicSimpleProperty(BigDecimal.class);
                    break;
                case "boolean":
                    property = new DynamicSimpleProperty(Boolean.class);
                    ((DynamicSimpleProperty) property).setDefValue(Boolean.FALSE);
                    break;
                case "date":
                case "datetime":
                    property = new DynamicSimpleProperty(Date.class);
                    break;
                case "basedata":
                case "user":
                case "org":
                    String ref = "user".equals(kind) ? "bos_user" : "org".equals(kind) ? "bos_org" : field.getString("ref");
                    property = basedata(name, ref);
                    break;
                case "mulbasedata":
                    property = mulBasedata(name, field.getString("ref"));
                    break;
                default:
                    throw new IllegalArgumentException("unknown field type " + kind + " of " + name);
            }
            property.setName(name);
            property.setDbIgnore(type.isDbIgnore() || field.getBooleanValue("dbIgnore"));
            property.setAlias(property.isDbIgnore() ? "" : field.getString("column") == null
                    ? "F" + name.toUpperCase() : field.getString("column"));
            if (field.containsKey("displayName")) {
                property.setDisplayName(new LocaleString(field.getString("displayName")));
            }
            type.addProperty(property);
            if (property instanceof BasedataProp) {
                BasedataProp basedata = (BasedataProp) property;
                DynamicSimpleProperty refId = basedata.createRefIDProp();
                refId.setDbIgnore(true);
                basedata.setRefIdProp(refId);
                type.addProperty(refId);
            }
        }
    }

    private static BasedataProp basedata(String name, String ref) {
        BasedataProp property = new BasedataProp();
        property.setName(name);
        property.setBaseEntityId(ref);
        property.setComplexType(type(ref));
        return property;
    }

    private static MulBasedataProp mulBasedata(String name, String ref) {
        DynamicObjectType itemType = new DynamicObjectType(name);
        itemType.setDbIgnore(true);
        itemType.addProperty(simple("pkid", Long.class, "FPKID", true));
        BasedataProp basedata = basedata("fbasedataid", ref);
        itemType.addProperty(basedata);
        DynamicSimpleProperty refId = basedata.createRefIDProp();
        basedata.setRefIdProp(refId);
        itemType.addProperty(refId);
        MulBasedataProp property = new MulBasedataProp();
        property.setBaseEntityId(ref);
        property.setItemType(itemType);
        return property;
    }
}
