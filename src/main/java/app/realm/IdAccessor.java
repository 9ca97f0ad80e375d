/*
 * Exposes the id of a RealmDeviceEntity as a mutable property reference that reads through
 * getObjectId and writes through setObjectId, with no native handling of its own.
 */
package app.realm;

import bson.ObjectIdValue;

import kotlinsupport.MutablePropertyRef;

import com.ixrovik.sgy_flutter.RealmDeviceEntity;

/** Property reference for {@code RealmDeviceEntity.id}. */
public final class IdAccessor extends MutablePropertyRef {
    /**
     * The descriptor records a BsonObjectId return type, while get and set go through the entity's
     * ObjectIdValue accessors.
     */
    public static final IdAccessor idProperty = new IdAccessor(RealmDeviceEntity.class, "id", "getId()Lorg/mongodb/kbson/BsonObjectId;", 0);

    @Override
    public final Object get(Object _this) {
        return ((RealmDeviceEntity)_this).getObjectId();
    }

    @Override
    public final void set(Object _this, Object value) {
        ((RealmDeviceEntity)_this).setObjectId((ObjectIdValue)value);
    }

    public IdAccessor(Class ownerClass, String propertyName, String signature, int flags) {
        super(ownerClass, propertyName, signature, flags);
    }
}
