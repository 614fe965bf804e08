/*
 * Carries two lists of AddressFriends as one serializable value, split into obrinorUsers and
 * noObrinorUsers.
 */
package com.obrinor.app.model.friends;

import java.io.Serializable;
import java.util.List;

public class AddressFriendsList implements Serializable {

	public List<AddressFriends> obrinorUsers;
	public List<AddressFriends> noObrinorUsers;

}
