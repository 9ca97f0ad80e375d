/*
 * Main screen that lists saved products, connects to the one the user taps over Bluetooth LE, and
 * opens the matching detail screen. Items from the view model are copied into a data source that
 * backs the list. A tap goes through handleClickItem, which tears down the previous connection,
 * connects through a BleHolder manager, and works out whether the hardware is new or old, caching
 * that answer in the database. The new-version path ends in handleDevice and the old path in
 * handleOldDevice. setLastConnectedProduct then records the product and restarts the RSSI job.
 * Messages that carry a JSON "type" arrive through the RefreshSender observer and act on that
 * recorded product; the observer is added in onCreate and removed in onDestroy.
 */
package com.brarovik.sgy.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.asuka.android.asukaandroid.comm.RefreshSender
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.gyf.immersionbar.ImmersionBar
import com.brarovik.sgy.R
import com.brarovik.sgy.activity.base.BaseActivity
import com.brarovik.sgy.ble.BleHolder
import com.brarovik.sgy.ble.RSSIHelper
import com.brarovik.sgy.ble.Scanner
import com.brarovik.sgy.ble.StateManager
import com.brarovik.sgy.ble.data.HardwareVersion
import com.brarovik.sgy.ble.manager.CompatibleManager
import com.brarovik.sgy.ble.manager.PedalManager
import com.brarovik.sgy.constans.DeviceType
import com.brarovik.sgy.database.AppDatabase
import com.brarovik.sgy.database.DeviceEntity
import com.brarovik.sgy.databinding.HaxActivityMainBinding
import com.brarovik.sgy.databinding.LayoutEmptyFooterBinding
import com.brarovik.sgy.extensions.getVersionName
import com.brarovik.sgy.extensions.isBluetoothCanUse
import com.brarovik.sgy.extensions.renderScanModel
import com.brarovik.sgy.extensions.showAlert
import com.brarovik.sgy.extensions.suspendConnect
import com.brarovik.sgy.extensions.suspendDisconnect
import com.brarovik.sgy.model.ProductModel
import com.brarovik.sgy.utils.BleGattCallbackWrapper
import com.brarovik.sgy.viewModel.MainViewModel
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import no.nordicsemi.android.ble.ktx.suspend
import zlc.season.yasha.YashaDataSource
import zlc.season.yasha.YashaItem
import zlc.season.yasha.linear
import zlc.season.yasha.renderBindingItem
import java.util.Observer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HaxMainActivity: BaseActivity<HaxActivityMainBinding>(HaxActivityMainBinding::inflate) {
    val viewModel by viewModels<MainViewModel>()
    private val rssiHelper by lazy { RSSIHelper(this) }
    /**
     * Backs the recycler view. Each emission of viewModel.items clears it and refills it.
     */
    protected val dataSource = YashaDataSource()
    /**
     * Product from the most recent handleClickItem, and only setLastConnectedProduct assigns it.
     * The observer messages and the next tap on a different product read it, and disconnect
     * compares against it. Nothing shown here clears it.
     */
    private var lastConnectedProduct: ProductModel? = null
    /**
     * RSSI coroutine for lastConnectedProduct. It is cancelled when another product becomes
     * current, or when disconnect is called for the same address.
     */
    private var rssiJob: Job? = null
    /**
     * Parses each message as JSON and branches on its "type". Any parse error or other exception
     * is swallowed by the catch below. Without a lastConnectedProduct, "reconnect" and
     * "reconnect_double" do nothing, while "disconnect" still drops every BleManager connection.
     */
    private val observer = Observer { _, arg ->
        try {
            val jsonObject = JSON.parseObject(arg.toString())
            val type = jsonObject.getString("type")
            if ("reconnect" == type) {//重新连接
                lastConnectedProduct?.let {
                    lifecycleScope.launch(coroutineExceptionHandler) {
                        // Drops any live BleManager connection with the same address before
                        // connectObservedProduct runs for that product.
                        val device = BleManager.getInstance().allConnectedDevice.firstOrNull { connected ->
                            connected.device.address == it.address
                        }
                        if (device != null){
                            BleManager.getInstance().disconnect(device)
                        }
                        connectObservedProduct(it)
                    }
                }

            } else if ("disconnect" == type) {//断开连接
                lastConnectedProduct?.let { model ->
                    lifecycleScope.launch(coroutineExceptionHandler) {
                        disconnectProduct(model)
                    }
                }
                // Runs right away, while disconnectProduct runs in the coroutine launched above,
                // so this call may come before that coroutine starts.
                BleManager.getInstance().disconnectAllDevice()
            }else if ("reconnect_double" == type){
                lastConnectedProduct?.let {
                    lifecycleScope.launch(coroutineExceptionHandler) {
                        connectObservedProductWithRight(it)
                    }
                }
            }
        } catch (e: Exception) {}
    }

    var exceptionNum = 0

    /**
     * Exception handler bound to this activity, passed to the launches in the observer and in
     * handleClickItem.
     */
    val coroutineExceptionHandler = HaxMainActivityExceptionHandler(CoroutineExceptionHandler.Key, this)

 /**
  * From Android 12 (API 31, S) the Bluetooth runtime permissions apply. Earlier versions need
  * location permissions for BLE scanning instead.
  */
 private val permissions = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
        listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE)
    }else listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this, false)
            .statusBarColor(R.color.colorPrimary)
            .init()
        // Registered on the shared sender and removed in onDestroy, so the sender stops calling
        // into this activity once it is destroyed.
        RefreshSender.getInstances().addObserver(observer)
    }

    override fun onDestroy() {
        super.onDestroy()
        RefreshSender.getInstances().deleteObserver(observer)
    }

    /**
     * Left empty, so setTitle calls have no visible effect; the title text is cleared in initView
     * instead.
     */
    override fun setTitle(titleId: Int) {

    }

    override fun setTitle(title: CharSequence?) {

    }

    override fun initView() {
        setSupportActionBar(vb.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        vb.toolbar.title = ""
        vb.version.text = getString(R.string.app_version) + this.getVersionName().toString()
        vb.webUrl.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        // Each product row gets three handlers bound to this activity, and EmptyFooter items
        // render with the empty footer layout.
        vb.recyclerView.linear(dataSource){
            renderScanModel(true, true, HaxMainActivityItemLaunch(this@HaxMainActivity),
                HaxMainActivityItemDelete(this@HaxMainActivity), HaxMainActivityItemSelect(this@HaxMainActivity))
            renderBindingItem<EmptyFooter, LayoutEmptyFooterBinding> {}
        }
    }

    fun disconnect(productModel: ProductModel){
        // Only the current product's RSSI job is cancelled, and lastConnectedProduct stays set.
        if(lastConnectedProduct?.address == productModel.address){
            rssiJob?.cancel()
        }
        lifecycleScope.launch {
            disconnectProduct(productModel)
        }
    }

    //连接
    fun handleClickItem(data: ProductModel) {
        // Refuses to connect unless the Bluetooth state is On.
        if (StateManager.state.value != StateManager.State.On){
            Toast.makeText(this@HaxMainActivity, getString(R.string.please_open_blue), Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch(coroutineExceptionHandler) {
            showLoading(getString(R.string.connecting))
            // Taps are disabled here and enabled again only after the whole sequence below has
            // finished.
            viewModel.toggleClickable(false)
            //断开上一个连接的设备
            if(lastConnectedProduct?.address != data.address){
                lastConnectedProduct?.let { last ->
                    var manager = BleHolder.get(last.address, CompatibleManager::class.java)
                    if(manager.isConnected) manager.disconnect().suspend()
                    val lastIsNewVersion = last.isNewVersion == true
                    // Old-version devices were also connected through BleManager in
                    // handleOldDevice, so they are disconnected there as well.
                    if(!lastIsNewVersion) {
                        BleManager.getInstance().suspendDisconnect(BleDevice(manager.device))
                    }
                    // The right unit of a paired product is torn down the same way, using the left
                    // unit's version flag.
                    last.rightModel?.let {
                        manager = BleHolder.get(it.address, CompatibleManager::class.java)
                        if (manager.isConnected) manager.disconnect().suspend()
                        if(!lastIsNewVersion) {
                            BleManager.getInstance().suspendDisconnect(BleDevice(manager.device))
                        }
                    }
                }
            }
            Log.e("MainActivity", "disconnect complete")
            val manager = BleHolder.get(data.address, CompatibleManager::class.java)
            // Connects only when this manager is not already connected.
            if(!manager.isConnected) manager.suspendConnect(1, 20 * 1000)
            // HIFLOW is always old and is saved as such. Other types reuse a cached isNewVersion.
            // When that is null, the hardware revision is read: one equal to DLS_1_0's value, or
            // starting with AXO_2_0's or JT_1_0's value, gives true, and any other revision or
            // null gives false. The result is saved so the next tap skips the read.
            val newVersion = if (data.type == DeviceType.HIFLOW){
                AppDatabase.shared.deviceDao().updateDevices(DeviceEntity.from(data.copy(isNewVersion = false)))
                false
            }else
                data.isNewVersion ?: let {
                //检测硬件版本
                val deviceInfoService = manager.deviceInformationService
                val deviceInfo = deviceInfoService.getDeviceInfo()
                Log.e("MainActivity", "deviceInfo:${deviceInfo.hardwareRevision}" )
                val newVersion = when(deviceInfo.hardwareRevision){
                    HardwareVersion.DLS_1_0.value -> true
                    else -> if(deviceInfo.hardwareRevision?.startsWith(HardwareVersion.AXO_2_0.value) == true) true
                     else deviceInfo.hardwareRevision?.startsWith(HardwareVersion.JT_1_0.value) == true
                }
                AppDatabase.shared.deviceDao().updateDevices(DeviceEntity.from(data.copy(isNewVersion = newVersion)))
                newVersion
            }
            // Written back to the in-memory model so the screens opened below receive the flag.
            data.isNewVersion = newVersion
            if(newVersion){
                handleDevice(manager, data)
            } else {
                handleOldDevice(manager, data)
            }
            // Recorded only after a screen was launched, or after an unknown type was reported. An
            // exception earlier skips this step and the steps after it.
            setLastConnectedProduct(data)
            dismissLoading()
            viewModel.toggleClickable(true)
        }
    }

    /**
     * Opens the new-version screen for the product type. For paired JT_L and DLS_L it first
     * connects the right unit. A DLS_L right-unit failure is caught and printed so the pair screen
     * still opens. A JT_L failure is not caught here. Any other type only shows a toast.
     */
    private suspend fun handleDevice( manager: CompatibleManager,data: ProductModel) {
        when(data.type){
            DeviceType.AXO -> startActivity(Intent(this, HaxAxoActivity::class.java).apply { putExtra("model", data) })
            DeviceType.JT_L-> {
                if(data.isDoubleSlide){
                    data.rightModel?.let {
                        BleHolder.get(it.address, PedalManager::class.java).let {manager->
                            if(!manager.isConnected) manager.suspendConnect(1, 20 * 1000)
                        }
                    }
                }
                startActivity(Intent(this, PedalActivity::class.java).apply { putExtra("model", data) })
            }
            DeviceType.DLS_L -> {
                if (data.isDoubleSlide){
                    data.rightModel?.let {
                        try {
                            BleHolder.get(it.address, CompatibleManager::class.java).let {manager->
                                if(!manager.isConnected) manager.suspendConnect(1, 10 * 1000)
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }
                    // Paired DLS opens the pair screen even when rightModel is null.
                    startActivity(Intent(this, HaxDlsActivity::class.java).apply { putExtra("model", data) })
                }
                else
                    startActivity(Intent(this, HaxSingleDlsActivity::class.java).apply { putExtra("model", data) })
            }
            else -> Toast.makeText(this, "这个设备不懂:${data.type}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Cancels the previous RSSI job before launching one for the new product, so only one such job
     * exists at a time.
     */
    private fun setLastConnectedProduct(value: ProductModel) {
        lastConnectedProduct = value
        rssiJob?.cancel()
        lastConnectedProduct?.let {
            rssiJob = lifecycleScope.launch {
                connectAndReadRssi(it)
            }
        }
    }

    /**
     * Sets "type" on the caller's object and broadcasts it as a JSON string. This activity's
     * observer acts on "reconnect", "disconnect" and "reconnect_double".
     */
    fun sendObseverMsg(type:String?,message:JSONObject){
        message["type"] = type
        RefreshSender.getInstances().sendMessage(message.toJSONString())
    }

    /**
     * Connects through BleManager with the shared callback wrapper. On failure it shows an alert
     * and opens nothing. On success it loads the detail screen by class name; Class.forName throws
     * ClassNotFoundException if that class cannot be loaded. RSSI is passed as 0.
     */
    private suspend fun handleOldDevice( manager: CompatibleManager, data: ProductModel) {
        val device = BleDevice(manager.device)
        if(!BleManager.getInstance().suspendConnect(device, bleGattCallbackWrapper)) {
            showAlert(null, getString(R.string.device_disconnected), {})
            return
        }
        val bundle = Bundle()
        bundle.putParcelable("device", device)
        bundle.putString("sn", data.productSN)
        bundle.putInt("rssi", 0)
        bundle.putString("activityTitle", getString(R.string.mechine_detail))
        when(data.type){
            DeviceType.DLS_L, DeviceType.DLS_R ->{
                // Pair path: the second unit comes from its BleHolder manager. Its connect result
                // is ignored, and the pair screen opens either way.
                if(data.rightModel!= null){
                    data.rightModel?.let {
                        val device2 = BleHolder.get(it.address, CompatibleManager::class.java).device
                        bundle.putParcelable("device2", BleDevice(device2))
                        bundle.putString("sn2", it.productSN)
                        bundle.putInt("rssi2", 0)
                        // The pair screens read which unit is the main one: 1 is the left.
                        bundle.putInt("main_device", 1)
                        BleManager.getInstance().suspendConnect(BleDevice(device2), bleGattCallbackWrapper)
                    }
                    val `class`: Class<*> = Class.forName("com.cytaria.android.STY.app.Main.UI.DoubleDlsDetailActivity")
                    val intent = Intent(this, `class`)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }else{
                    val `class` : Class<*> = Class.forName("com.cytaria.android.STY.app.Main.UI.DlsDetailActivity")
                    val intent = Intent(this, `class`)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            DeviceType.AXO, DeviceType.APM2 ->{
                val `class` : Class<*> = Class.forName("com.cytaria.android.STY.app.Main.UI.AxoDetailActivity")
                val intent = Intent(this, `class`)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            DeviceType.AXPOWER ->{
                val `class` : Class<*> = Class.forName("com.cytaria.android.STY.app.Main.UI.AxpDetailActivity")
                val intent = Intent(this, `class`)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            DeviceType.HIFLOW ->{
                //hiflow
                val `class` : Class<*> = Class.forName("com.cytaria.android.STY.app.Main.UI.HiflowDetailActivity")
                val intent = Intent(this, `class`)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            else -> {}
        }
    }


    /**
     * One callback wrapper is shared by every BleManager connect in handleOldDevice.
     */
    internal val bleGattCallbackWrapper = HaxMainActivityBleCallback(this)

    override fun initEvent() {
        vb.webUrl.setOnClickListener {
            val uri = Uri.parse("http://www.vendor.example")
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = uri
            }
            startActivity(intent)
        }
        vb.addBle.setOnClickListener{
            if (StateManager.state.value != StateManager.State.On){
                Toast.makeText(this@HaxMainActivity, getString(R.string.please_open_blue), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                ensureScanPermission(this@HaxMainActivity)
            }
        }
        // The block is empty, so this only makes sure permissions are asked for once the activity
        // is resumed.
        lifecycleScope.launchWhenResumed {
            ensurePermission {}
        }
        // Switches between the empty layout and the list, then rebuilds the data source from the
        // new items.
        viewModel.items.observe(this){
            if (it.isEmpty()) {
                vb.emptyLayout.visibility = View.VISIBLE
                vb.recyclerView.visibility = View.GONE
            } else {
                vb.recyclerView.visibility = View.VISIBLE
                vb.emptyLayout.visibility = View.GONE
            }
            dataSource.clearItem(true)
            dataSource.addItems(it.toList())
        }
        lifecycleScope.launch {
            // Feeds RSSI readings into a collector bound to this activity.
            rssiHelper.rssi.collect(HaxMainActivityUpdateCollector(this@HaxMainActivity))
        }
    }

    /**
     * With every permission granted, block runs only if Bluetooth is usable. Otherwise an
     * explanation dialog comes first, which resumes with true only through its OK button. Then the
     * system request runs, and block runs only if every permission was granted and Bluetooth is
     * usable.
     */
    suspend fun ensurePermission(block: () -> Unit) {
        if(checkPermission()){
            if(this.isBluetoothCanUse()) block()
            return
        }
        if(!showPermissionDialog()) return
        if(requestPermission()){
            if(this.isBluetoothCanUse()) block()
        }
    }

    override fun onResume() {
        super.onResume()
        // Scanning and RSSI listening run only between resume and pause.
        Scanner.onResume()
        rssiHelper.register()
    }

    override fun onPause() {
        super.onPause()
        Scanner.onPause()
        rssiHelper.unregister()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu,menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menu_clear ->{
                // Everything is deleted only after the user confirms.
                showAlert(R.string.notifyTitle, R.string.delete_all_alter, {
                    viewModel.deleteAll()
                }, {})
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Looks for the first denied permission and returns true only when none is denied.
     */
    private fun checkPermission(): Boolean {
        val denied = permissions.find {
            ActivityCompat.checkSelfPermission(this,
                it
            ) == PackageManager.PERMISSION_DENIED
        }
        Log.e("MainActivity", "checkPermission:$denied" )
        return denied == null
    }

    private suspend fun showPermissionDialog() = suspendCoroutine<Boolean> { cont ->
        val msg = getString(R.string.permission_alert)
        val okBtn = getString(R.string.i_know)
        showAlert(null, msg, { cont.resume(true) }, null, null, okBtn)
    }

    /**
     * Resumes with true only when the request granted every permission in the list.
     */
    private suspend fun requestPermission() = suspendCoroutine<Boolean> { cont ->
        PermissionX.init(this).permissions(permissions)
            .request(RequestCallback { allGranted, _, _ -> cont.resume(allGranted) })
    }

    /**
     * A successful REQUEST_SCAN_CODE result with a "model" extra goes through the same path as
     * tapping a list row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
       if (resultCode == RESULT_OK){
           when(requestCode){
               REQUEST_SCAN_CODE ->{
                   if (data != null){
                       val device = data.getParcelableExtra<ProductModel>("model")
                       if (device != null){
                           handleClickItem(device)
                       }
                   }
               }
           }
       }
    }

    /**
     * Returns 0 if the package lookup throws NameNotFoundException.
     */
    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * Marker item that the recycler view renders with the empty footer layout.
     */
    class EmptyFooter(): YashaItem

    companion object{
        /**
         * Request code that onActivityResult matches to hand a scanned model to handleClickItem.
         */
        const val REQUEST_SCAN_CODE =1000
    }

}
