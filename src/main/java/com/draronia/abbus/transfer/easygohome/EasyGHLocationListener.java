/*
 * Locator callback used while setting the home address; only onReceiveAddress acts. It encodes the
 * fix's longitude and latitude with CoorTrans and goes on only when that gives two parts. It then
 * stops every location listener, closes TransferTab's progress dialog and drops pending what==2
 * messages on the handler. Last, it asks the user to confirm the address held by the real-location
 * city manager, and saves it through the settings manager on confirmation.
 */
package com.draronia.abbus.transfer.easygohome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.StringUtils;

/**
 * 定位完成时的回调
 *
 */
public class EasyGHLocationListener implements LocatorListener {
	
	Context mContext = null;
    private Handler mHandler;
	
	public EasyGHLocationListener(Context ctx, Handler handler){
		mContext = ctx;
        mHandler = handler;
	}

	@Override
	public void onReceiveLocation(Location location, Locator locator) {
		
	}

	@Override
	public void onReceiveAddress(Location location, Address address) {
		CoorTrans coor = new CoorTrans();
		String[]gps = coor.encode(new double[] {location.getLongitude(),location.getLatitude()} );
		// The joined x,y string is only printed; the dialog reads its address elsewhere.
		if(gps.length == 2){
			StringBuffer xy = new StringBuffer(64);
			xy.append(gps[0]);
			xy.append(',');
			xy.append(gps[1]);

			System.out.println( xy.toString() + ":" + address.toString() );
			
			// Removing every listener on the shared location client stops further fixes from
			// reaching this or any other listener.
			AbbusApplication.getInstance().getLocationClient().removeAllListeners();
			
			// 隐藏等待提示框
			if(mContext instanceof TransferTab){
				((TransferTab)mContext).dismissProgressDialog();
			}
			
			// Pending what==2 messages are dropped now that an address has arrived.
			if (mHandler.hasMessages(2)) {
				mHandler.removeMessages(2);
			}
			
			 // 弹出对话框
            popupEghSetHomeAddress();
		}
		
	}

	private void popupEghSetHomeAddress(){
		try {
			// The dialog shows the real-location city manager's address, not the address argument.
			// Nothing is shown when its detail text is empty, and any exception in this block also
			// leaves the dialog unshown.
			final Address address = AbbusApplication.getInstance().getRealLocationCityManager().getAddress();
			String reverseAddressResolution = address.getDetail();
			if( !StringUtils.isStringEmpty(reverseAddressResolution) ){

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("定位成功，当前位置为"+ reverseAddressResolution)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// saveEghAddress's result picks the toast: true shows the set-success
						// message, false the already-saved one.
						boolean status = AbbusApplication.getInstance().getSettingsManager().saveEghAddress(address,mContext);
						if (status)
							UIUtils.showShortToast(mContext, R.string.egh_set_success);
						else
							UIUtils.showShortToast(mContext, R.string.egh_address_saved);
					}
				})
				.setNegativeButton("再次定位",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				    			
				AlertDialog alert = builder.create();
				alert.show();
			}

		} catch (Exception e) {  

		} 
	}
	
	@Override
	public void onError() {
		
	}
}
