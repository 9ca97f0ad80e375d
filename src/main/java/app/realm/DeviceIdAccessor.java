/*
 * Reads and writes the nullable deviceID string of a RealmDeviceEntity through a mutable property
 * reference. get delegates to the entity getter. set stores the value in the Java field when the
 * entity has no realmReference. For a managed entity, set checks the reference, looks up the
 * deviceID column key, refuses the write when that column is the primary key, and passes the value
 * to realmcJNI.realm_set_value. The transport value is built inside a MemoryScope that is freed in
 * a finally block.
 */
package app.realm;

import kotlinsupport.MutablePropertyRef;
import kotlinsupport.NullChecks;
import memory.MemoryScope;
import objects.ObjectReference;
import policy.UpdateMode;
import schema.ClassInfo;
import schema.PropertyInfo;
import text.StringHelper;

import com.ixrovik.sgy_flutter.RealmDeviceEntity;

import io.github.xilinjia.krdb.internal.interop.B_2;
import io.github.xilinjia.krdb.internal.interop.LongPointerWrapper;
import io.github.xilinjia.krdb.internal.interop.NativePointer;
import io.github.xilinjia.krdb.internal.interop.n_2;
import io.github.xilinjia.krdb.internal.interop.realm_value_t;
import io.github.xilinjia.krdb.internal.interop.realmcJNI;

import java.util.LinkedHashMap;

import kotlin.Unit;

/** Property reference for {@code RealmDeviceEntity.deviceID}; writes through to the native object when managed. */
public final class DeviceIdAccessor extends MutablePropertyRef {
    /**
     * Shared instance with the property name and its getter's JVM descriptor, which takes no
     * arguments and returns String.
     */
    public static final DeviceIdAccessor deviceIdProperty = new DeviceIdAccessor(RealmDeviceEntity.class, "deviceID", "getDeviceID()Ljava/lang/String;", 0);

    @Override
    public final Object get(Object _this) {
        return ((RealmDeviceEntity)_this).getDeviceID();
    }

    @Override
    public final void set(Object _this, Object value) {
        RealmDeviceEntity entity = (RealmDeviceEntity)_this;
        String newValue = (String)value;
        // No null check on newValue: deviceID accepts null on both paths.
        ObjectReference reference = entity.realmReference;
        // Unmanaged entity: the Java field holds the value and nothing reaches native code.
        if (reference == null) {
            entity.deviceID = newValue;
        } else {
            // Validity is checked before metadata and the object pointer are used.
            reference.checkValid();
            PropertyInfo property = reference.getPropertyInfo("deviceID");
            ClassInfo objectMetadata = (ClassInfo)reference.metadata;
            PropertyInfo pk = objectMetadata.primaryKey;
            n_2 pkValue = pk != null ? new n_2(pk.key) : null;
            long colKey = property.key;
            // The write is refused only when the class has a primary key and this check on colKey
            // holds; the message names the class and the primary key property.
            if (pkValue != null && n_2.a(colKey, pkValue)) {
                PropertyInfo pkProperty = objectMetadata.getPropertyByKey(pkValue.a);
                NullChecks.checkNotNull(pkProperty);
                throw new IllegalArgumentException(StringHelper.concat(new StringBuilder("Cannot update primary key property '").append((String)reference.className).append("."), pkProperty.name, "'"));
            } else {
                UpdateMode[] policies = UpdateMode.values();
                LinkedHashMap cache = new LinkedHashMap();
                MemoryScope visitor = new MemoryScope(28);
                try {
                    // A null string becomes a native null value rather than an empty string, so
                    // clearing deviceID stores null.
                    realm_value_t transport = newValue == null ? visitor.nullValue() : visitor.stringValue(newValue);
                    NativePointer obj = (NativePointer)reference.objectPointer;
                    NullChecks.checkParameterNotNull(obj, "obj");
                    // The wrapped pointer is unwrapped to the raw long address the JNI call
                    // expects.
                    long ptr = ((LongPointerWrapper)obj).getPtr$cinterop_release();
                    int marker = B_2.a;
                    realmcJNI.realm_set_value(ptr, colKey, transport.a, transport, false);
                    Unit unit = Unit.INSTANCE;
                } finally {
                    // Freed in finally so the transport storage does not outlive the call, even
                    // when it throws.
                    visitor.free();
                }
            }
        }
    }

    public DeviceIdAccessor(Class ownerClass, String propertyName, String signature, int flags) {
        super(ownerClass, propertyName, signature, flags);
    }
}
