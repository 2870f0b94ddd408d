/*
 * Shows stores near the device on a map for a chosen search radius, with the current vehicle's
 * year, make and model in the header. onCreateView builds the views, loads the vehicle on a worker
 * thread and starts a 20-mile search. Each search gets a location from LocationFinder, clears the
 * map, then POSTs lat, long and radius through ServiceCallHelper. onTaskComplete parses the reply
 * into bean and calls setUpMap to place markers and fit the camera, and tapping a store marker
 * opens a details dialog whose direction button runs GetRouteTask. The fields lat, lon and bean
 * are shared by all these steps, and the MapView must receive the fragment's lifecycle calls.
 */
package com.jalretra.uci.android.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.StoreLocationBean;
import com.jalretra.uci.android.beans.StoreLocatorResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.beans.VehicleSessionInfoBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.location.LocationFinder;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.GMapV2GetRouteDirection;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * Acts as its own listener for service replies and for marker and info-window clicks; marker
 * clicks are routed by marker title.
 */
public class StoreLocatorTabFragment extends BaseFragment implements
		AsyncTaskCompleteListener<ServiceResponse>,
		GoogleMap.OnMarkerClickListener, 
		GoogleMap.OnInfoWindowClickListener {

	private View view = null;

	private LinearLayout layout5Miles;
	private LinearLayout layout10Miles;
	private LinearLayout layout20Miles;
	private LinearLayout layout50Miles;
	private LinearLayout layout100Miles;

	private RelativeLayout layoutRadius;

	private SupportMapFragment supportMapFragment;
	private GoogleMap mMap;
	private TextView txtApp;
	private ProgressDialog progressDialog;

	/**
	 * Last parsed store search reply; marker titles are indices into its location list, so the
	 * markers on the map and this bean must come from the same reply.
	 */
	private StoreLocatorResponseBean bean;

	private ImageView btnClose;
	private Button btnRadius;
	private ImageView icUpArrow;

	/**
	 * Radius of the last search as shown on the menu, one of 5, 10, 20, 50 or 100; reused when a
	 * GPS settings result comes back.
	 */
	private String selectedRadius;

	private TextView txt5Miles, txt10Miles, txt20Miles, txt50Miles,
			txt100Miles;

	/**
	 * lon and lat hold the last device location and stay 0 until a location arrives; the store
	 * dialog treats 0 as no location.
	 */
	private double lon;

	private double lat;
	private VehicleIdentificationBean vehBean;
	private TextView lblYear, lblMake, lblModel;
	private MapView mapView;
	private ImageView imgHelp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.store_locator_tab_fragment_layout,
				container, false);
		txtApp = (TextView) view.findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.store_locator));
		imgHelp = (ImageView) view.findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);
		
		btnRadius = (Button) view.findViewById(R.id.btnRadius);
		btnRadius.setOnClickListener(clickListener);

		btnClose = (ImageView) view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(clickListener);

		lblYear = (TextView) view.findViewById(R.id.lblYear);
		lblMake = (TextView) view.findViewById(R.id.lblMake);
		lblModel = (TextView) view.findViewById(R.id.lblModel);

		icUpArrow = (ImageView) view.findViewById(R.id.icUpArrow);
		layoutRadius = (RelativeLayout) view.findViewById(R.id.layoutRadius);

		layout5Miles = (LinearLayout) view.findViewById(R.id.layout5Miles);
		layout5Miles.setOnClickListener(clickListener);

		layout10Miles = (LinearLayout) view.findViewById(R.id.layout10Miles);
		layout10Miles.setOnClickListener(clickListener);

		layout20Miles = (LinearLayout) view.findViewById(R.id.layout20Miles);
		layout20Miles.setOnClickListener(clickListener);

		layout50Miles = (LinearLayout) view.findViewById(R.id.layout50Miles);
		layout50Miles.setOnClickListener(clickListener);

		layout100Miles = (LinearLayout) view.findViewById(R.id.layout100Miles);
		layout100Miles.setOnClickListener(clickListener);

		txt5Miles = (TextView) view.findViewById(R.id.txt5Miles);
		txt10Miles = (TextView) view.findViewById(R.id.txt10Miles);
		txt20Miles = (TextView) view.findViewById(R.id.txt20Miles);
		txt50Miles = (TextView) view.findViewById(R.id.txt50Miles);
		txt100Miles = (TextView) view.findViewById(R.id.txt100Miles);

		// Reads the current VIN's vehicle from the database off the UI thread, then sends message
		// 0 so mHandlerUI fills the year, make and model labels, since this worker thread must not
		// touch views. If no VIN is stored, vehBean stays null and the labels keep their layout
		// text.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBHelper db = new DBHelper(mActivity);
				String vinNumber = Preferences.getVIN_Curr();
				if (vinNumber != null) {
					vehBean = db.getVehicleIdentificationForVIN(vinNumber);
				}
				db.close();
				mHandlerUI.sendEmptyMessage(0);
			}
		}).start();

		v2GetRouteDirection = new GMapV2GetRouteDirection();
		mapView = (MapView) view.findViewById(R.id.map);
		// MapView needs its host to forward onCreate, onResume, onPause and onDestroy; the
		// overrides at the end of the class forward the rest.
		mapView.onCreate(savedInstanceState);
		mMap = mapView.getMap();
		MapsInitializer.initialize(mActivity);
		
		// Marks the current session's usage flag before the first search, as a direct database
		// call on the UI thread.
		updateAutoZoneStatus();
		// Starts with 20 miles: highlights that row, runs the search, and hides the radius menu in
		// case the layout shows it.
		setSelectedMile("20");
		getStoreLocatores("20");
		closeRadiusPopup();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the GPS settings request is handled; a result for it retries the last search, and
		// nothing happens if no radius was ever chosen.
		switch (requestCode) {
			case Constants.REQUEST_GPS_PROVIDER_ENABLE:
				if (selectedRadius != null) {
					getStoreLocatores(selectedRadius);
				}
				break;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == imgHelp) {
				getStoreLocatorHelp();
			}
			else if (v == btnRadius) {
				// The radius button only opens the menu; closing it goes through btnClose or a
				// radius choice, both of which call closeRadiusPopup.
				if (layoutRadius.getVisibility() == View.GONE) {
					layoutRadius.setVisibility(View.VISIBLE);
					btnRadius.setBackgroundColor(getResources().getColor(
							R.color.orange_app));
					icUpArrow.setVisibility(View.VISIBLE);
				}
			} else if (v == btnClose) {
				closeRadiusPopup();
			} else if (v == layout5Miles) {
				setSelectedMile("5");
				closeRadiusPopup();
				getStoreLocatores("5");
			} else if (v == layout10Miles) {
				setSelectedMile("10");
				closeRadiusPopup();
				getStoreLocatores("10");
			} else if (v == layout20Miles) {
				setSelectedMile("20");
				closeRadiusPopup();
				getStoreLocatores("20");
			} else if (v == layout50Miles) {
				setSelectedMile("50");
				closeRadiusPopup();
				getStoreLocatores("50");
			} else if (v == layout100Miles) {
				setSelectedMile("100");
				closeRadiusPopup();
				getStoreLocatores("100");
			}
		}
	};

	/**
	 * Undoes what the radius button does on open: hides the menu and arrow and restores the
	 * button's dark gray background.
	 */
	private void closeRadiusPopup() {
		layoutRadius.setVisibility(View.GONE);
		btnRadius.setBackgroundColor(getResources().getColor(
				R.color.gray_dark_app));
		icUpArrow.setVisibility(View.GONE);

	}

	/**
	 * Stores the radius and colors its row tomato and the other four blue; "10", for example,
	 * turns only txt10Miles tomato. An unlisted value is still stored but leaves the colors
	 * unchanged.
	 */
	private void setSelectedMile(String radius) {
		this.selectedRadius = radius;

		if (radius.equalsIgnoreCase("5")) {
			txt5Miles.setTextColor(getResources().getColor(R.color.tomato_app));
			txt10Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt20Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt50Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt100Miles
					.setTextColor(getResources().getColor(R.color.blue_app));
		} else if (radius.equalsIgnoreCase("10")) {
			txt5Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt10Miles
					.setTextColor(getResources().getColor(R.color.tomato_app));
			txt20Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt50Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt100Miles
					.setTextColor(getResources().getColor(R.color.blue_app));
		} else if (radius.equalsIgnoreCase("20")) {
			txt5Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt10Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt20Miles
					.setTextColor(getResources().getColor(R.color.tomato_app));
			txt50Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt100Miles
					.setTextColor(getResources().getColor(R.color.blue_app));
		} else if (radius.equalsIgnoreCase("50")) {
			txt5Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt10Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt20Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt50Miles
					.setTextColor(getResources().getColor(R.color.tomato_app));
			txt100Miles
					.setTextColor(getResources().getColor(R.color.blue_app));
		} else if (radius.equalsIgnoreCase("100")) {
			txt5Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt10Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt20Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt50Miles.setTextColor(getResources().getColor(R.color.blue_app));
			txt100Miles
					.setTextColor(getResources().getColor(R.color.tomato_app));
		}
	}

	
	/**
	 * Gets the device location asynchronously and only then sends the store request, passing the
	 * radius as the string shown in the menu. retrievingLocation opens progressDialog, gotLocation
	 * relabels it and hands it to ServiceCallHelper, and the failure branches dismiss it.
	 */
	private void getStoreLocatores(final String radius) {
		LocationFinder locationFinder = new LocationFinder(mActivity);
		locationFinder.getLocation(new LocationFinder.LocationResultListener() {

			@Override
			public void gotLocation(Location location) {
				if (location != null) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.setMessage("Retrieving data....");
					}
					// Kept in fields because addCurrentLocationMarker, the store dialog and
					// GetRouteTask read the location later.
					lat = location.getLatitude();
					lon = location.getLongitude();
					AndroidLog.appendLog_Location("StoreLocatorTab",
							"gotLocation..................");
					AndroidLog.appendLog_Location("StoreLocatorTab",
							"Lat:" + lat);
					AndroidLog.appendLog_Location("StoreLocatorTab",
							"Lon:" + lon);

					// Clears old store markers and routes before the reply arrives, leaving just
					// the current location marker, whose empty title makes onMarkerClick ignore
					// it.
					if (mMap != null) {
						mMap.clear();
						addCurrentLocationMarker();
					}

					// The search is a POST with lat, long and radius as text, e.g. lat 40.5, long
					// -74.2, radius 20; the reply comes back to onTaskComplete tagged
					// store_locator.
					APIRequest apiRequest = new APIRequest(
							"https://www.vendor-api.example/service/service.php?action=storelocator");
					apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
					apiRequest.addParam("lat", Double.toString(lat));
					apiRequest.addParam("long", Double.toString(lon));
					apiRequest.addParam("radius", radius);
					AndroidLog
							.e("StoreLocator", "radius: " + radius.toString());
					ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
							mActivity, apiRequest, "store_locator",
							StoreLocatorTabFragment.this);
					// The same progressDialog is handed over with the request; onTaskComplete
					// dismisses it when data arrives.
					serviceCallHelper.callServiceAsyncTask(false,
							progressDialog);
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(mActivity, "Location not found...",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void providerNotAvailable() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				AndroidLog.appendLog_Location("StoreLocatorTab",
						"ProviderNotAvailable..................");

				// No location provider is available, so the progress dialog is closed and the
				// provider dialog is shown; onActivityResult retries the search when a
				// REQUEST_GPS_PROVIDER_ENABLE result arrives.
				Utils.showProviderDisabledDialog(mActivity);
			}

			@Override
			public void retrievingLocation() {
				AndroidLog.appendLog_Location("StoreLocatorTab",
						"Retrieving Location..................");
				// Replaces the field with a new dialog on every search, so later callbacks act on
				// the most recent one.
				progressDialog = ProgressDialog.show(mActivity,
						"Please wait", "Retrieving location...");
			}
		});
	}

	/**
	 * Runs after a successful reply: draws store markers, registers this fragment for marker
	 * clicks, and defers the camera move until the MapView has been laid out.
	 */
	private void setUpMap() {
		if (mMap != null) {
			mMap.getUiSettings().setZoomControlsEnabled(false);

			addMarkersToMap();

			mMap.setOnMarkerClickListener(this);
			mMap.setOnInfoWindowClickListener(this);

			// newLatLngBounds needs the map's size, which is known only after layout, so the
			// camera move waits for a global layout pass. With an empty list neither branch runs
			// and the listener stays registered for later passes.
			if (mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@SuppressLint("NewApi")
							@Override
							public void onGlobalLayout() {

								ArrayList<StoreLocationBean> arryListLocation = bean.getArryListLocation();
								// One store: center on it at zoom level 10 rather than fitting
								// bounds around a single point.
								if (arryListLocation.size() == 1) {
									// Before API 16 only removeGlobalOnLayoutListener exists;
									// either way the listener is removed so the camera moves once
									// per setUpMap.
									if (Build.VERSION.SDK_INT < 16) {
										mapView.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									} else {
										mapView.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									}
									mMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(
													new LatLng(
															Double.parseDouble(arryListLocation
																	.get(0)
																	.getLat()),
															Double.parseDouble(arryListLocation
																	.get(0)
																	.getLon())),
													10));
								} else if (arryListLocation.size() > 1) {
									// Several stores: build bounds containing every store, e.g.
									// stores at latitudes 40.1 and 40.3 give bounds spanning both,
									// then fit them with 50 pixels of padding.
									LatLngBounds.Builder builder = LatLngBounds
											.builder();
									for (int i = 0; i < arryListLocation
											.size(); i++) {
										builder.include(new LatLng(
												Double.parseDouble(arryListLocation
														.get(i).getLat()),
												Double.parseDouble(arryListLocation
														.get(i).getLon())));
									}
									LatLngBounds bounds = builder.build();
									if (Build.VERSION.SDK_INT < 16) {
										mapView.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									} else {
										mapView.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									}
									mMap.moveCamera(CameraUpdateFactory
											.newLatLngBounds(bounds, 50));
								}

							}
						});
			}
		}
	}
	
	/**
	 * Adds one pin per store with the store's list index as its title; the third store, for
	 * example, gets "2", which onMarkerClick parses back into a list position. Coordinates arrive
	 * as strings and are parsed with Double.parseDouble.
	 */
	private void addMarkersToMap() {
		ArrayList<StoreLocationBean> arryListLocation = bean.getArryListLocation();
		if (arryListLocation != null && arryListLocation.size() > 0) {
			for (int i = 0; i < arryListLocation.size(); i++) {
				mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(arryListLocation
										.get(i).getLat()),
										Double.parseDouble(arryListLocation
												.get(i).getLon())))
						.title(Integer.toString(i))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_pin_marker)));
			}
		}
	}

	/**
	 * Marks the last location with an empty title, centered on the point by the 0.5, 0.5 anchor;
	 * the empty title keeps onMarkerClick from treating it as a store.
	 */
	private void addCurrentLocationMarker() {
		mMap.addMarker(new MarkerOptions()
				.position(
						new LatLng(lat,
								lon)).title("").anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_pin_current)));
	}
	
	/**
	 * Requests the help text for this screen; the reply comes to onTaskComplete tagged help_text
	 * and is shown in a help dialog. No progress dialog is passed here.
	 */
	private void getStoreLocatorHelp() {
		APIRequest apiRequest = new APIRequest(
				"http://www.vendor-api.example/service/service.php?action=cms&title="
						+ Constants.EnumHelpType.StoreLocatorHelp.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
				mActivity, apiRequest, "help_text",
				StoreLocatorTabFragment.this);
		serviceCallHelper.callServiceAsyncTask(true, null);
	}

	/**
	 * Dispatches by the tag given to ServiceCallHelper: store_locator replies become bean and the
	 * map, help_text replies become a help dialog. A null data payload is ignored for both.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse,
			String serviceType) {
		if (serviceType.equalsIgnoreCase("store_locator")) {
			if (serviceResponse.getData() != null) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// bean is replaced before the acknowledgement is checked, so a failed reply also
				// replaces the list that marker clicks index into.
				bean = JsonHelper
						.parseStoreLocatorResponse(serviceResponse.getData()
										.toString());
				if (bean != null) {
					// Any acknowledgement other than "true", in any letter case, shows the
					// server's message in an alert instead of the map.
					if (bean.getStoreLocationAck().equalsIgnoreCase(
							"true")) {
						// show google map
						setUpMap();
					} else {
						Utils.displayAlertDialog(mActivity,
								getString(R.string.app_name),
								bean.getMessage(), "OK", null,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
									}
								}, null);
					}
				} else {
					Utils.displayAlertDialog(mActivity,
							getString(R.string.app_name),
							"Error found", "OK", null,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();
								}
							}, null);
				}
			}
		} else if (serviceType.equalsIgnoreCase("help_text")) {
			if (serviceResponse.getData() != null) {
				AndroidLog.e("Help", "Response: " + serviceResponse.getData().toString());
				// A local bean shadows the field here, so the store list is left as it was.
				PrivacyPolicyResponseBean bean = JsonHelper
						.parserPrivacyPolicyResponse(serviceResponse.getData()
								.toString());

				if (bean != null) {
					if (bean.getAtticleAck().equalsIgnoreCase("true")) {
						Utils.showHelpDialog(mActivity,
								bean.getArticleBody());
					} else {
						Utils.displayAlertDialog(mActivity,
								getString(R.string.app_name),
								bean.getMessage(), "OK", null,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
									}
								}, null);
					}
				}
			}
		}

	}

	/**
	 * Receives message 0 from the worker thread in onCreateView and fills the vehicle labels; a
	 * year of -1 or a null make or model leaves that label unchanged.
	 */
	private Handler mHandlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (vehBean != null) {
					if (vehBean.getYear() != -1) {
						lblYear.setText("" + vehBean.getYear());
					}
					if (vehBean.getMake() != null) {
						lblMake.setText(vehBean.getMake());
					}
					if (vehBean.getModel() != null) {
						lblModel.setText(vehBean.getModel());
					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onInfoWindowClick(Marker arg0) {}

	/**
	 * Non-empty titles are store indices set by addMarkersToMap, and the tap opens that store's
	 * details. Always returns true, consuming the tap so the map's default centering and info
	 * window do not run.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!marker.getTitle().equals("")) {
			int position = Integer.parseInt(marker.getTitle());
			ArrayList<StoreLocationBean> arryList = bean.getArryListLocation();
			StoreLocationBean locBean = arryList.get(position);
			AndroidLog.e("StoreLocatorTab", "selected Address: " + locBean.getAddress());
			showEditVehicleDialog(locBean);
		}
		return true;
	}

	/**
	 * Fills a dialog with the tapped store's address, store number, city, state and zip, and
	 * offers directions from the last location plus a close button.
	 */
	private void showEditVehicleDialog(final StoreLocationBean bean) {
		final Dialog dialog = new Dialog(mActivity, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.store_location_dialog_layout);

		TextView txtAddressValue = (TextView) dialog
				.findViewById(R.id.txtAddressValue);
		txtAddressValue.setText(bean.getAddress());

		TextView txtStoreNoValue = (TextView) dialog
				.findViewById(R.id.txtStoreNoValue);
		txtStoreNoValue.setText(bean.getStoreno());

		TextView txtCityValue = (TextView) dialog
				.findViewById(R.id.txtCityValue);
		txtCityValue.setText(bean.getCity());

		TextView txtStateValue = (TextView) dialog
				.findViewById(R.id.txtStateValue);
		txtStateValue.setText(bean.getState());

		TextView txtZipValue = (TextView) dialog
				.findViewById(R.id.txtZipValue);
		txtZipValue.setText(bean.getZip());

		Button btnDirection = (Button) dialog.findViewById(R.id.btnDirection);
		// With no location yet the direction button is grayed; its click handler checks lat and
		// lon again before doing anything.
		if (lat == 0 && lon == 0) {
			btnDirection.setTextColor(getResources().getColor(R.color.gray_app));
		}
			
		btnDirection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lat != 0 && lon != 0) {
					dialog.dismiss();
					// The route endpoints go into fields because GetRouteTask reads them on its
					// background thread, so they must be set before execute.
					fromPosition = new LatLng(lat, lon);
					toPosition = new LatLng(Double.parseDouble(bean
							.getLat()), Double.parseDouble(bean.getLon()));
					GetRouteTask getRoute = new GetRouteTask();
					getRoute.execute();
				}
			}
		});

		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Shared with GetRouteTask: the directions helper fetches the route, and document carries the
	 * fetched response from doInBackground to onPostExecute.
	 */
	GMapV2GetRouteDirection v2GetRouteDirection;
	Document document;
	/**
	 * Fetches a driving route off the UI thread and draws it on the map, showing a non-cancelable
	 * progress dialog for the whole run.
	 */
	private class GetRouteTask extends AsyncTask<String, Void, String> {

		private ProgressDialog d;
		String response = "";

		@Override
		protected void onPreExecute() {
			d = new ProgressDialog(mActivity);
			d.setMessage("Loading route...");
			d.setCancelable(false);
			d.show();
			markerOptions = new MarkerOptions();
		}

		@Override
		protected String doInBackground(String... urls) {
			// response becomes "Success" only when a document was returned; otherwise it stays
			// empty and no route is drawn.
			document = v2GetRouteDirection.getDocument(fromPosition, toPosition, "driving");
			if (document != null)
				response = "Success";
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Redraws the markers from scratch so only the newest route is shown, whether or not
			// the fetch succeeded.
			mMap.clear();
			addCurrentLocationMarker();
			addMarkersToMap();
			if (response.equalsIgnoreCase("Success")) {
				ArrayList<LatLng> directionPoint = v2GetRouteDirection
						.getDirection(document);
				// The route is a 10-pixel red line through the decoded points in order.
				PolylineOptions rectLine = new PolylineOptions().width(10).color(
						Color.RED);

				for (int i = 0; i < directionPoint.size(); i++) {
					rectLine.add(directionPoint.get(i));
				}
				mMap.addPolyline(rectLine);
				
				markerOptions.position(toPosition);
				markerOptions.draggable(true);
				
			}
			d.dismiss();
		}
	}
	
	LatLng fromPosition;
	LatLng toPosition;
	MarkerOptions markerOptions;
	
	/**
	 * Loads the session row for the stored session id, sets its usage flag to 1 and writes it
	 * back; with no session row nothing is written, and the database is closed either way.
	 */
	private void updateAutoZoneStatus() {
		DBHelper db = new DBHelper(mActivity);
		
		VehicleSessionInfoBean bean = db.getVehicleSessionInfo(Preferences.getSessionId());
		if (bean != null) {
			bean.setAutozone_usage(1);
			db.updateVehicleSessionInfo(Preferences.getSessionId(), bean);
		}
		db.close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are forwarded to the MapView, which needs them from its host.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Destroys the MapView when the fragment's view is torn down, matching the onCreate call
		// in onCreateView.
		mapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
