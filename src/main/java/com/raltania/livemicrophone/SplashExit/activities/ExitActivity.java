package com.raltania.livemicrophone.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltania.livemicrophone.R;
import com.raltania.livemicrophone.SplashExit.Global.Globals;
import com.raltania.livemicrophone.SplashExit.adapter.SecondApplistAdapter;

/**
 * Asks whether to leave, above the exit list of promoted apps if there is one. Yes returns
 * RESULT_OK so the splash finishes too; No just closes this screen.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exit);
    RecyclerView rvExitApps = findViewById(R.id.rv_exit_apps);
    if (Globals.exitAppList.size() > 0) {
      rvExitApps.setLayoutManager(new GridLayoutManager(this, 3));
      rvExitApps.setAdapter(new SecondApplistAdapter(this, Globals.exitAppList));
    } else {
      rvExitApps.setVisibility(View.GONE);
    }
    findViewById(R.id.btn_yes).setOnClickListener(this);
    findViewById(R.id.btn_no).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_yes:
        setResult(RESULT_OK);
        finish();
        break;
      case R.id.btn_no:
        finish();
        break;
    }
  }
}
