// LongPointerWrapper.ptr is internal to the interop module.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ixrovik.sgy_flutter

import io.github.xilinjia.krdb.internal.interop.LongPointerWrapper
import io.github.xilinjia.krdb.internal.interop.k_2
import io.github.xilinjia.krdb.internal.interop.n_2
import io.github.xilinjia.krdb.internal.interop.o_2
import io.github.xilinjia.krdb.internal.interop.p_2
import io.github.xilinjia.krdb.internal.interop.realm_value_t
import io.github.xilinjia.krdb.internal.interop.realmcJNI

import memory.ValueScope

import model.BaseStoredObject
import model.StoredObject

import objectid.ObjectIdValue

import org.mongodb.kbson.BsonObjectId

import properties.PropertyFactory

import reference.ObjectReference

import reflect.ClassLookup

import runtime.DatabaseInstance
import runtime.ManagedObject
import runtime.ObjectCompanion
import runtime.ObjectIdentity

import schema.ClassSchema

import util.ObjectState

import version.VersionId

/**
 * Models a stored device record whose properties read either a local backing field or, once
 * objectReference is set, the native object through realmcJNI calls. Every getter follows the same
 * path: look up the property key by name, fill a realm_value_t, check its type tag and convert it
 * to a Kotlin value. Only id can be written, and for a managed object that write goes to native
 * storage. The companion supplies the class name, a name-to-property map and the ClassSchema,
 * which marks id as the primary key and sets each property's nullability. equals, hashCode and
 * toString all branch on whether objectReference is present.
 */
open class RealmDeviceEntity : StoredObject, ManagedObject {
    /**
     * A null value means the object is unmanaged, and every accessor then falls back to its Kotlin
     * backing field. A non-null value sends reads, and writes to id, to the native object.
     */
    final override var objectReference: ObjectReference? = null

    /**
     * The default is built from the current epoch seconds truncated to Int, two shared random
     * values, and a shared counter masked to 24 bits. For example, if addAndGet returns 0x1000000,
     * the mask turns it into 0, so the counter part wraps instead of growing past three bytes.
     */
    var id: ObjectIdValue? = ObjectIdValue(
        (System.currentTimeMillis() / 1000).toInt(),
        ObjectIdValue.randomValue1,
        ObjectIdValue.randomValue2,
        ObjectIdValue.counter.atomic.addAndGet(1) and 0xffffff
    )
        get() {
            // Each read takes a fresh snapshot of objectReference, so one call stays on a single
            // branch even if the reference is assigned later.
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                // propertyInfo resolves the column by its schema name, so the string must match
                // the name given in schema().
                val property = reference.propertyInfo("id")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                // The object pointer must be a LongPointerWrapper; any other implementation fails
                // here with ClassCastException before the native call.
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                // Type 0 marks a null value
                val result = if (type == 0) null else transport
                // A non-null result is rebuilt as an ObjectIdValue from a 12-byte buffer filled
                // from the native object-id bytes.
                if (result != null) {
                    val companion: BsonObjectId.Companion = ObjectIdValue.Companion
                    val bytes = ByteArray(12)
                    val objectId = result.b()
                    val shorts = realmcJNI.realm_object_id_t_bytes_get(objectId.a, objectId)
                    // Each element is narrowed with toByte, so values above 127 wrap to negative
                    // bytes. For example, 200 becomes -56, which keeps the same bit pattern.
                    // mapIndexed is used only for its side effect of writing into bytes.
                    shorts.mapIndexed { index, value -> bytes[index] = value.toByte() }
                    companion.a(bytes)
                } else {
                    null
                }
            }
        }
        set(value) {
            // A null argument throws NullPointerException here, before either the managed or the
            // unmanaged path is taken.
            val newId = value!!
            val reference = objectReference
            // An unmanaged object just replaces its backing field, with no validity or primary-key
            // checks.
            if (reference == null) {
                field = newId
            } else {
                // Validity is checked before any key lookup, so a write to a deleted or closed
                // object fails at this point.
                reference.checkValid()
                val property = reference.propertyInfo("id")
                val metadata = reference.metadata
                val primaryKeyProperty = metadata.primaryKeyProperty
                // primaryKey stays null when the class metadata has no primary key property, and
                // that skips the guard below.
                val primaryKey: n_2? = if (primaryKeyProperty != null) n_2(primaryKeyProperty.key) else null
                val key = property.key
                // When a primary key exists and n_2.a holds for this property's key and it, the
                // write is refused. The exception message is built from the class name and the
                // name looked up by that key.
                if (primaryKey != null && n_2.a(key, primaryKey)) {
                    val keyProperty = metadata.propertyByKey(primaryKey.a)!!
                    throw IllegalArgumentException("Cannot update primary key property '" + reference.className + "."
                            + keyProperty.name + "'")
                }
                LinkedHashMap<Any, Any>()
                // The scope owns native memory for the transport value and must stay alive until
                // realm_set_value has returned.
                val scope = ValueScope(28)
                val pointer = reference.objectPointer
                val raw: Any = newId
                val transport: realm_value_t
                val ptr: Long
                // A ByteArray value would go through the scope's binary encoding. Any other value
                // is serialized with toByteArray and passed to k_2.a.b.
                if (raw is ByteArray) {
                    transport = scope.binaryValue(raw)
                    ptr = (pointer as LongPointerWrapper).ptr
                } else {
                    val bytes = newId.toByteArray()
                    transport = k_2.a.b(bytes)
                    ptr = (pointer as LongPointerWrapper).ptr
                }
                // The final false argument is passed unchanged to realm_set_value along with the
                // key and the transport value.
                realmcJNI.realm_set_value(ptr, key, realm_value_t.a(transport), transport, false)
                // The scope is freed only after the native set call, so the transport memory it
                // owns is still valid during that call.
                scope.free()
            }
        }

    /**
     * An unmanaged instance returns the empty-string default. A managed one returns whatever is
     * stored, or null when the value's type tag is 0.
     */
    val name: String? = ""
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("name")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                if (result != null) realmcJNI.realm_value_t_string_get(result.a, result) else null
            }
        }

    val address: String? = ""
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("address")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                if (result != null) realmcJNI.realm_value_t_string_get(result.a, result) else null
            }
        }

    /**
     * schema() declares this property as non-nullable, so a managed read is expected to see a
     * boolean. A type-0 value would make the !! below throw NullPointerException.
     */
    val isDoubleSlide: Boolean = false
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("isDoubleSlide")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                val flag: Boolean? = if (result != null) realmcJNI.realm_value_t__boolean_get(result.a, result) else null
                flag!!
            }
        }

    /**
     * Like the other nullable strings, this starts as null when unmanaged and reads null when the
     * stored value's type tag is 0.
     */
    val hardware: String? = null
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("hardware")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                if (result != null) realmcJNI.realm_value_t_string_get(result.a, result) else null
            }
        }

    val firmware: String? = null
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("firmware")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                if (result != null) realmcJNI.realm_value_t_string_get(result.a, result) else null
            }
        }

    /**
     * This is decoded the same way as id, but it has no setter and schema() declares it nullable,
     * so null is a normal result here.
     */
    val rightDeviceId: ObjectIdValue? = null
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("rightDeviceId")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                if (result != null) {
                    val companion: BsonObjectId.Companion = ObjectIdValue.Companion
                    val bytes = ByteArray(12)
                    val objectId = result.b()
                    val shorts = realmcJNI.realm_object_id_t_bytes_get(objectId.a, objectId)
                    shorts.mapIndexed { index, value -> bytes[index] = value.toByte() }
                    companion.a(bytes)
                } else {
                    null
                }
            }
        }

    val deviceSN: String? = null
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("deviceSN")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                if (result != null) realmcJNI.realm_value_t_string_get(result.a, result) else null
            }
        }

    val deviceID: String? = null
        get() {
            val reference = objectReference
            return if (reference == null) {
                field
            } else {
                val property = reference.propertyInfo("deviceID")
                val pointer = reference.objectPointer
                val transport = realm_value_t()
                val ptr = (pointer as LongPointerWrapper).ptr
                realmcJNI.realm_get_value(ptr, property.key, transport.a, transport)
                val type = realmcJNI.realm_value_t_type_get(transport.a, transport)
                val result = if (type == 0) null else transport
                if (result != null) realmcJNI.realm_value_t_string_get(result.a, result) else null
            }
        }

    /**
     * Equality needs the same runtime class and a managed other object. When
     * ObjectState.reference(other) is null the method returns false, even for another unmanaged
     * instance with identical fields.
     */
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as BaseStoredObject

        // Both objects must report the same validity before their identities are compared.
        if (ObjectState.reference(other) != null
            && ObjectState.isValid(this) == ObjectState.isValid(other)
        ) {
            // Each side's identity is replaced by null when that side is unmanaged. An unmanaged
            // this is therefore compared as null against the other object's identity.
            return ((if (ObjectState.reference(this) != null) ObjectState.identity(this) else null)
                    == if (ObjectState.reference(other) != null) ObjectState.identity(other) else null)
        }

        return false
    }

    /**
     * A managed object hashes its validity, its identity and its realm's config name. An unmanaged
     * object uses identity hashing, which matches equals never treating two distinct unmanaged
     * objects as equal.
     */
    final override fun hashCode(): Int {
        val reference = objectReference
        return if (reference != null) {
            val valid = ObjectState.isValid(this)
            // A closed realm gets a fixed placeholder identity, so hashing does not ask
            // ObjectState for the identity of an object in a closed realm.
            val identity: ObjectIdentity = if (reference.currentRealm().isClosed())
                ObjectIdentity(-1L, -1L, VersionId(0L), "")
            else
                ObjectState.identity(this)
            val realmName = (reference.owner as DatabaseInstance).info().config.name
            // The parts are combined with the usual multiply-by-31 pattern. A valid object starts
            // from Boolean true's hash, 1231, so the second step begins at 31 * 1231 = 38161
            // before adding identity.hashCode().
            var result = valid.hashCode()
            result = 31 * result + identity.hashCode()
            result = 31 * result + realmName.hashCode()
            result
        } else {
            System.identityHashCode(this)
        }
    }

    final override fun toString(): String {
        // schemaName prints as null when ClassLookup finds no companion for the runtime class.
        val className: String? = if (ClassLookup.companionOrNull(this::class) != null)
            RealmDeviceEntity.className
        else
            null

        val baseString: String? = this::class.simpleName
        // The output has one of four states. VALID includes the object key, version and realm
        // path. CLOSED or INVALID includes the path and hash code. UNMANAGED includes only the
        // hash code.
        return objectReference?.let { reference ->
            val valid = ObjectState.isValid(this)
            val realm = reference.owner as DatabaseInstance
            if (valid) {
                val row = ObjectState.identity(this)
                val version = row.version.value
                "$baseString{state=VALID, schemaName=$className, objKey=${row.objectKey}, version=$version, realm=${realm.info().config.path}}"
            } else {
                "$baseString{state=${if (realm.isClosed()) "CLOSED" else "INVALID"}, schemaName=$className, realm=${realm.info().config.path}, hashCode=${hashCode()}}"
            }
        } ?: "$baseString{state=UNMANAGED, schemaName=$className, hashCode=${hashCode()}}"
    }

    /**
     * This acts as the ObjectCompanion for this class and holds the per-class metadata used by
     * reflection and schema setup.
     */
    companion object : ObjectCompanion {
        val className = "RealmDeviceEntity"

        /**
         * Each of the nine schema property names maps to its Kotlin class and its property
         * reference. The names match those in schema() and the strings the accessors pass to
         * propertyInfo.
         */
        val propertyTypes = mapOf(
            "id" to (ObjectIdValue::class to RealmDeviceEntity::id),
            "name" to (String::class to RealmDeviceEntity::name),
            "address" to (String::class to RealmDeviceEntity::address),
            "isDoubleSlide" to (Boolean::class to RealmDeviceEntity::isDoubleSlide),
            "hardware" to (String::class to RealmDeviceEntity::hardware),
            "firmware" to (String::class to RealmDeviceEntity::firmware),
            "rightDeviceId" to (ObjectIdValue::class to RealmDeviceEntity::rightDeviceId),
            "deviceSN" to (String::class to RealmDeviceEntity::deviceSN),
            "deviceID" to (String::class to RealmDeviceEntity::deviceID)
        )

        /**
         * Builds the class description from the class key stored in p_2.a.value and a property
         * list whose flags must agree with the getters' nullability handling.
         */
        fun schema(): ClassSchema {
            val classKey = (p_2.a.value as io.github.xilinjia.krdb.internal.interop.c_2).a
            val schemaObjectKey1 = io.github.xilinjia.krdb.internal.interop.b_2("RealmDeviceEntity", "id", 9L, 0L, classKey, 0)

            val objectIdType = o_2.RLM_PROPERTY_TYPE_OBJECT_ID
            // Arguments: name, type, nullable, primary key
            val idProperty = PropertyFactory.create("id", objectIdType, false, true)
            val stringType = o_2.RLM_PROPERTY_TYPE_STRING
            // id is the only primary key and is non-nullable. name, address and isDoubleSlide are
            // non-nullable. The remaining five properties are nullable.
            val realmListOfRealmPropertyT = listOf(
                idProperty,
                PropertyFactory.create("name", stringType, false, false),
                PropertyFactory.create("address", stringType, false, false),
                PropertyFactory.create("isDoubleSlide", o_2.RLM_PROPERTY_TYPE_BOOL, false, false),
                PropertyFactory.create("hardware", stringType, true, false),
                PropertyFactory.create("firmware", stringType, true, false),
                PropertyFactory.create("rightDeviceId", objectIdType, true, false),
                PropertyFactory.create("deviceSN", stringType, true, false),
                PropertyFactory.create("deviceID", stringType, true, false)
            )

            // The property list order here follows the same order as propertyTypes.
            return ClassSchema(schemaObjectKey1, realmListOfRealmPropertyT)
        }
    }
}
