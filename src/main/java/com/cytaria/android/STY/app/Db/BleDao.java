/*
 * Wraps the shared Room DeviceDao with blocking calls. Each method runs its suspend or Flow query
 * through run, which holds the calling thread until it finishes, and converts between DeviceEntity
 * and BleBean.
 */
package com.cytaria.android.STY.app.Db;

import android.content.Context;

import com.brarovik.sgy.constans.DeviceType;
import com.brarovik.sgy.database.AppDatabase;
import com.brarovik.sgy.database.DeviceDao;
import com.brarovik.sgy.database.DeviceEntity;
import com.brarovik.sgy.extensions.StringKtKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowKt;

// The older home screen's saved devices: a blocking view of the app's Room table (database/DeviceDao), so both home screens list the same units.
public class BleDao {
    private static BleDao instance;
    private final DeviceDao dao = AppDatabase.Companion.getShared().deviceDao();

    /**
     * context is unused; the first call creates the instance, and later calls return it.
     */
    public static BleDao getInstance(Context context) {
        if (instance == null) {
            instance = new BleDao();
        }
        return instance;
    }

    public List<BleBean> getBleByPage() {
        List<BleBean> list = new ArrayList<>();
        // Takes only the first list the findAll flow emits, giving a snapshot. The explicit type
        // argument fixes the lambda's result type.
        for (DeviceEntity e : BleDao.<List<DeviceEntity>>run((scope, c) -> FlowKt.first(dao.findAll(), c))) {
            list.add(new BleBean(e.getName(), e.getAddress(), e.getProductSN(), 0));
        }
        return list;
    }

    // True when the device was not saved before.
    public boolean addBle(String name, String mac, String sn) {
        // A saved address returns false and changes nothing; matching is by address only, so a new
        // name on the same address is still refused.
        if (run((scope, c) -> dao.findByAddress(mac, c)) != null) {
            return false;
        }
        // Type and device id are both derived from name, and the last argument is false for every
        // device added here.
        DeviceEntity entity = new DeviceEntity(DeviceType.Companion.fromName(name), name, mac, sn, StringKtKt.getDeviceId(name), false);
        run((scope, c) -> dao.insertDevices(entity, c));
        return true;
    }

    public void deleteBle(String address, String name) {
        run((scope, c) -> dao.deleteByAddress(address, c));
    }

    private static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) {
        try {
            // With an empty context, runBlocking runs block on this thread's own event loop; on
            // the main thread, the UI waits for the database.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
