/*
 * RecyclerView item-click version of the login check: with no current user it starts LoginActivity
 * and the click goes nowhere else; with a user it forwards holder, view and position unchanged to
 * onItemClickLoggedIn.
 */
package com.dw.jm.caijing;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.z.api.database.User;
import com.z.api.view.v7recyclerview.OnItemClickListener;

public abstract class LoginRequiredItemClickListener implements OnItemClickListener {

	public abstract void onItemClickLoggedIn(RecyclerView.ViewHolder holder, View view, int pos);
	
	@Override
	public void onItemClick(RecyclerView.ViewHolder holder, View view, int pos) {
		if (User.getCurrentUser() == null) {
			Intent intent = new Intent(THApp.getCurrentContext(),
					LoginActivity.class);
			THApp.getCurrentContext().startActivity(intent);
		} else {
			onItemClickLoggedIn(holder, view, pos);
		}
	}

}
