/*
 * Click listener that opens LoginActivity from THApp's current context when User.getCurrentUser()
 * is null, and otherwise passes the view to onClickLoggedIn.
 */
package com.dw.jm.caijing;

import android.content.Intent;
import android.view.View;

import com.z.api.database.User;

public abstract class LoginRequiredClickListener implements View.OnClickListener {

	public abstract void onClickLoggedIn(View view);
	
	@Override
	public void onClick(View v) {
		if (User.getCurrentUser() == null) {
			Intent intent = new Intent(THApp.getCurrentContext(),
					LoginActivity.class);
			THApp.getCurrentContext().startActivity(intent);
		} else {
			onClickLoggedIn(v);
		}
	}

}
