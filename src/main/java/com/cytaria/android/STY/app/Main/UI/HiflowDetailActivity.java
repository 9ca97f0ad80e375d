package com.cytaria.android.STY.app.Main.UI;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.sigeyi.R;

// HIFLOW detail screen: a HIFLOW unit speaks the AXO screen's services and frames (its update goes straight to step 2, as AXOcc's does), so this is that screen under its own name.
@ContentView(R.layout.activity_axo_detail)
public class HiflowDetailActivity extends AxoDetailActivity {
}
