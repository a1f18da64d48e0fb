package com.raltania.livemicrophone.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltania.livemicrophone.R;
import com.raltania.livemicrophone.SplashExit.Global.Globals;
import com.raltania.livemicrophone.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * Grid cells of promoted apps: the name on the background Globals.secondsplashbglist holds for the
 * position; a tap opens the app's store page.
 */
public class SecondApplistAdapter extends RecyclerView.Adapter<SecondApplistAdapter.ViewHolder> {

  private final Context context;
  /**
   * The caller's list reference is kept as given, and getItemCount and onBindViewHolder read it
   * each time.
   */
  private final ArrayList<AppList> appList;

  public SecondApplistAdapter(Context context, ArrayList<AppList> appList) {
    this.context = context;
    this.appList = appList;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The parent supplies layout params, while attachToRoot false leaves adding the view to
    // RecyclerView.
    View view = LayoutInflater.from(context).inflate(R.layout.item_second_splash_app, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Final so the click listener created below can capture the entry bound at this position.
    final AppList app = appList.get(position);
    holder.txtAppName.setText(app.getAppName());
    // The exit screen reuses the splash backgrounds, cycling when its list is longer.
    ArrayList<Integer> backgrounds = Globals.secondsplashbglist;
    // The empty check keeps the modulo below from dividing by zero.
    if (!backgrounds.isEmpty()) {
      // Example: with 3 backgrounds, position 4 takes index 4 % 3 = 1, the second background.
      holder.itemView.setBackgroundResource(backgrounds.get(position % backgrounds.size()));
    }
    // A new listener on every bind, because a recycled cell must open the app it now shows, not
    // the one it showed before.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        try {
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // startActivity throws this when no installed activity handles the market: scheme.
          Toast.makeText(context, "No app store found", Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return appList.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView txtAppName;

    ViewHolder(View itemView) {
      super(itemView);
      // Looked up once per holder so binding does not search the view tree again.
      txtAppName = itemView.findViewById(R.id.txt_splash_app_name);
    }
  }
}
