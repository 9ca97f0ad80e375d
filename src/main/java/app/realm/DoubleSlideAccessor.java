/*
 * Reads and writes the isDoubleSlide boolean of a RealmDeviceEntity through a mutable property
 * reference. get returns the entity's isDoubleSlide() result, which is boxed as Object. set
 * unboxes the argument. It stores the result in the field for a detached entity. For a managed
 * entity, it checks the reference, resolves the isDoubleSlide column key, refuses primary key
 * writes and calls realmcJNI.realm_set_value. The boolean transport value is allocated from a
 * MemoryScope that is freed in a finally block.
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

/** Property reference for {@code RealmDeviceEntity.isDoubleSlide}; writes through to the native object when managed. */
public final class DoubleSlideAccessor extends MutablePropertyRef {
    /**
     * Shared instance whose descriptor names the boolean getter isDoubleSlide with no arguments
     * and a Z (boolean) return type.
     */
    public static final DoubleSlideAccessor doubleSlideProperty = new DoubleSlideAccessor(RealmDeviceEntity.class, "isDoubleSlide", "isDoubleSlide()Z", 0);

    @Override
    public final Object get(Object _this) {
        // The primitive boolean result is autoboxed to Boolean to satisfy the Object return type.
        return ((RealmDeviceEntity)_this).isDoubleSlide();
    }

    @Override
    public final void set(Object _this, Object value) {
        RealmDeviceEntity entity = (RealmDeviceEntity)_this;
        // Unboxing means a null argument throws NullPointerException here, before any field or
        // native write.
        boolean newValue = ((Boolean)value).booleanValue();
        ObjectReference reference = entity.realmReference;
        // Detached entity: only the Java field is updated.
        if (reference == null) {
            entity.isDoubleSlide = newValue;
        } else {
            // The reference is checked for validity before schema lookup and native access.
            reference.checkValid();
            PropertyInfo property = reference.getPropertyInfo("isDoubleSlide");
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
                    // For the boolean the caller passes, the transport value is built by
                    // booleanValue.
                    realm_value_t transport = ((Object)newValue) instanceof byte[] ? visitor.byteArrayValue((byte[])(Object)newValue) : visitor.booleanValue(newValue);
                    NativePointer obj = (NativePointer)reference.objectPointer;
                    NullChecks.checkParameterNotNull(obj, "obj");
                    // Unwraps the native pointer to the long address that the JNI call takes.
                    long ptr = ((LongPointerWrapper)obj).getPtr$cinterop_release();
                    int marker = B_2.a;
                    realmcJNI.realm_set_value(ptr, colKey, transport.a, transport, false);
                    Unit unit = Unit.INSTANCE;
                } finally {
                    // Freed in finally so the transport storage is released even if the native
                    // write throws.
                    visitor.free();
                }
            }
        }
    }

    public DoubleSlideAccessor(Class ownerClass, String propertyName, String signature, int flags) {
        super(ownerClass, propertyName, signature, flags);
    }
}
