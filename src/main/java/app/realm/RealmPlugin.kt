/*
 * Builds one Realm database when the plugin is constructed, with a schema of a single entity
 * class, and exposes a Flutter event channel named "SGY/Realm" while the plugin is attached to an
 * engine. The constructor rejects any schema class that has no generated companion before it
 * builds the configuration. onAttachedToEngine must run before onDetachedFromEngine, because the
 * channel field is only set on attach.
 */
package app.realm

import com.ixrovik.sgy_flutter.RealmDeviceEntity
import database.RealmDatabase
import events.EventChannel
import handlers.StreamHandlerAdapter
import messaging.BinaryMessenger
import options.ConfigOptions
import plugins.FlutterPlugin
import plugins.FlutterPluginBinding
import realmconfig.RealmConfig
import realmschema.SchemaCompanions
import storage.StoragePaths
import threads.NamedDispatcher

class RealmPlugin : FlutterPlugin {

    /**
     * Assigned once in init. If a schema class fails the companion check, construction throws
     * IllegalArgumentException before this field is set, so no database is opened.
     */
    val realm: RealmDatabase

    init {
        val schema = setOf(RealmDeviceEntity::class)
        // Every schema class must have been processed by the Realm compiler plugin.
        for (clazz in schema) {
            if (SchemaCompanions.companionOrNull(clazz) == null) {
                throw IllegalArgumentException("Only subclasses of RealmObject and EmbeddedRealmObject are allowed in the schema. Found: "
                        + clazz.qualifiedName + ". If " + clazz.qualifiedName
                        + " is a valid subclass: This class has not been modified by the Realm Compiler Plugin. Has the Realm Gradle Plugin been applied to the project with this model class?")
            }
        }
        val directory = StoragePaths.defaultDirectory()
        val options = ConfigOptions()
        // Both dispatcher names use the fixed suffix "default.realm", so every plugin instance
        // gets the same names.
        val notifierDispatcher = NamedDispatcher(1, "notifier-" + "default.realm")
        val writerDispatcher = NamedDispatcher(1, "writer-" + "default.realm")
        val config = RealmConfig(directory, schema, Long.MAX_VALUE, notifierDispatcher, writerDispatcher, options)
        println("configuration.path:${config.path}")
        realm = RealmDatabase(config)
    }

    /**
     * A lateinit property: calling onDetachedFromEngine before any attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var eventChannel: EventChannel

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        eventChannel = EventChannel(binding.binaryMessenger as BinaryMessenger, "SGY/Realm")
        // Each attach creates a new channel and overwrites the field. The adapter gets selector 2
        // and this plugin as its target.
        eventChannel.setStreamHandler(StreamHandlerAdapter(2, this))
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Only the stream handler is cleared here; the database opened in init is not closed.
        eventChannel.setStreamHandler(null)
    }

}
