/*
 * Adds Google Play in-app billing to a Unity activity through two paths. An IabHelper sets up
 * billing, restores owned items, launches purchases and consumes them, while a separate
 * BillingClient only fetches ProductDetails for localized prices. Subclasses fill sku_list and
 * subscribe_sku_list, call InitGooglePlay and override OnBuyResult, where every success and
 * failure path ends. A consumable purchase runs Buy, launchPurchaseFlow,
 * mPurchaseFinishedListener, consumeAsync, then mConsumeFinishedListener and OnBuyResult;
 * subscriptions skip consumption. onActivityResult must route results to the helper, and onDestroy
 * disposes it.
 */
package com.garvivik.idle.google.gamehelp;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class GooglePayActive extends UnityPlayerActivity {
	// The helper object
	IabHelper mHelper=null;
	/**
	 * Set only once setup succeeds and the inventory query starts without throwing; while false,
	 * Buy reports failure at once.
	 */
	boolean googleiap_is_ok=false;
	final String TAG="wedo1_googleplayiap";
	final int RC_REQUEST=10001;

	/**
	 * Consumable product IDs: queried as INAPP, and owned ones are consumed both at startup and
	 * after each purchase.
	 */
	protected ArrayList <String> sku_list=new ArrayList <String> ( );
	/**
	 * Subscription IDs: queried as SUBS, and owned ones are reported as successful at startup
	 * without consumption.
	 */
	protected ArrayList <String> subscribe_sku_list=new ArrayList <String> ( );
	/**
	 * Null until the BillingClient product query succeeds; GetLocalPrice returns its default while
	 * it is null.
	 */
	protected List<ProductDetails> product_details;

	protected void InitGooglePlay(String strSecretKey)
	{
		// A null or empty key skips both billing setups, leaving mHelper null and googleiap_is_ok
		// false.
		if ( strSecretKey!=null&&!strSecretKey.isEmpty( ) )
		{
			// Create the helper, passing it our context and the public key to verify signatures with
			Log.d(TAG,"Creating IAB helper.");
			mHelper=new IabHelper(this,strSecretKey);

			// enable debug logging (for a production application, you should set this to false).
			mHelper.enableDebugLogging(true);
			try
			{
				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener( )
				{
					@Override
					public void onIabSetupFinished(IabResult result)
					{
						Log.d(TAG,"Setup finished.");
						// Returning here leaves googleiap_is_ok false, so later Buy calls fail
						// immediately.
						if ( !result.isSuccess( ) )
						{
							// Oh no, there was a problem.
							complain("Problem setting up in-app billing: "+result);
							return;
						}

						try
						{
							// IAB is fully set up. Now, let's get an inventory of stuff we own.
							mHelper.queryInventoryAsync(mGotInventoryListener);
							Log.d(TAG,"Setup successful. Querying inventory.");
							googleiap_is_ok=true;
						}
						catch ( Exception e )
						{
							Log.d(TAG,"mHelper.queryInventoryAsync Error: "+e.getMessage( ));
						}
					}
				});
			}
			catch ( Exception e )
			{
				Log.d(TAG,"mHelper.startSetup Error: "+e.getMessage( ));
			}
			try
			{
				// This client serves only price lookup; its purchase listener does nothing because
				// purchases go through mHelper.
				BillingClient bc=BillingClient.newBuilder(this).enablePendingPurchases( ).setListener(new PurchasesUpdatedListener( )
				{
					@Override
					public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<com.android.billingclient.api.Purchase> list)
					{

					}
				}).build( );
				bc.startConnection(new BillingClientStateListener( )
				{
					@Override
					public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult)
					{
						if ( billingResult.getResponseCode( )==BillingClient.BillingResponseCode.OK )
						{
							// Subscriptions and one-time products go into one query, each tagged
							// with its type; both lists must be filled before this connection
							// finishes.
							List < QueryProductDetailsParams.Product> productList=new ArrayList <> ( );
							for ( int i=0;i<subscribe_sku_list.size( );i++ )
								productList.add(
									QueryProductDetailsParams.Product.newBuilder( )
										.setProductId(subscribe_sku_list.get(i))
										.setProductType(BillingClient.ProductType.SUBS)
										.build( )
								);
							for ( int i=0;i<sku_list.size( );i++ )
								productList.add(
									QueryProductDetailsParams.Product.newBuilder( )
										.setProductId(sku_list.get(i))
										.setProductType(BillingClient.ProductType.INAPP)
										.build( )
								);
							QueryProductDetailsParams queryProductDetailsParams=QueryProductDetailsParams.newBuilder( ).setProductList(productList).build( );
							bc.queryProductDetailsAsync(
								queryProductDetailsParams,
								new ProductDetailsResponseListener( )
								{
									public void onProductDetailsResponse(
										com.android.billingclient.api.BillingResult billingResult,
										List<ProductDetails> productDetailsList
									)
									{
										if ( billingResult.getResponseCode( )==BillingClient.BillingResponseCode.OK )
										{
											// Replaces the whole list; a non-OK response keeps the
											// previous value, which is null on the first run.
											product_details=productDetailsList;
										}
									}
								}
							);
						}
					}

					@Override
					public void onBillingServiceDisconnected()
					{
					}

				});
			}
			catch ( Exception e )
			{
				Log.e(TAG,e.toString( ));
			}
		}
		Log.d(TAG,"Starting setup.");
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		Log.d(TAG,"onActivityResult("+requestCode+","+resultCode+","+data);
		boolean handled=false;
		try
		{
			// If mHelper is null or throws, handled stays false and the result falls through to
			// the superclass.
			if ( mHelper!=null ) handled=mHelper.handleActivityResult(requestCode,resultCode,data);
		}
		catch ( Exception ex )
		{
			Log.e(TAG,ex.toString( ));
		}
		if ( !handled )
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode,resultCode,data);
		}
		else
		{
			Log.d(TAG,"onActivityResult handled by IABUtil.");
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy()
	{
		Log.d(TAG,"Destroying helper.");
		if ( mHelper!=null )
		{
			try
			{
				mHelper.dispose( );
			}
			catch ( Exception e )
			{
				e.printStackTrace( );
			}
		}
		// Cleared even when dispose threw, so later null checks treat the helper as gone.
		mHelper=null;

		super.onDestroy( );
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener=new IabHelper.QueryInventoryFinishedListener( )
	{
		public void onQueryInventoryFinished(IabResult result,Inventory inventory)
		{
			Log.d(TAG,"Query inventory finished.");

			// Is it a failure?
			if ( result.isFailure( ) )
			{

				complain("Failed to query inventory: "+result);
				return;
			}

			if ( inventory!=null )
			{
				Log.d(TAG,"Query inventory was successful.");

				// Deliver owned subscriptions
				int i=0;
				// Owned subscriptions are reported directly, so an active subscription produces a
				// success callback on every inventory query.
				for ( i=0;i<subscribe_sku_list.size( );i++ )
				{
					if ( inventory.hasPurchase(subscribe_sku_list.get(i)) )
					{
						Purchase predeem_item=inventory.getPurchase(subscribe_sku_list.get(i));
						if ( predeem_item!=null )
						{
							OnBuyResult(predeem_item.getSku(),predeem_item.getToken(),predeem_item.getDeveloperPayload(),true);
						}
					}
				}

				// Consume owned in-app items so they are delivered
				i=0;
				// Consumables still owned, for example after an interrupted earlier purchase, are
				// consumed here; delivery happens later in mConsumeFinishedListener.
				for ( i=0;i<sku_list.size( );i++ )
				{
					if ( inventory.hasPurchase(sku_list.get(i)) )
					{
						Purchase gasPurchase=inventory.getPurchase(sku_list.get(i));
						if ( gasPurchase!=null )
						{
							try
							{
								Log.d(TAG,"We have item Consuming it.");
								mHelper.consumeAsync(gasPurchase,mConsumeFinishedListener);
							}
							catch ( Exception e )
							{
								e.printStackTrace( );
							}
						}
					}
				}

				Log.d(TAG,"Initial inventory query finished.");
			}
			else
			{
				complain("Failed to query inventory(null inventory)");
			}
		}
	};

	public void Buy(final String sku,final String developerPayload)
	{
		if ( googleiap_is_ok )
		{
			// The purchase flow runs on m_Handler's thread rather than the caller's.
			m_Handler.post(new Runnable( )
			{
				@Override
				public void run()
				{
					// The purchase flow needs a looper on the handler's thread
					boolean bLoop=false;
					// If that thread has no Looper, one is prepared and Looper.loop() is entered
					// after launching the flow, which keeps that thread in its message loop.
					if ( Looper.myLooper( )==null )
					{
						Looper.prepare( );
						bLoop=true;
					}
					try
					{
						Log.d(TAG,"Buy:"+sku);
						mHelper.launchPurchaseFlow(GooglePayActive.this,sku,RC_REQUEST,mPurchaseFinishedListener,developerPayload);
					}
					catch ( Exception e )
					{
						Log.e(TAG,e.toString( ));
					}
					if ( bLoop )
						Looper.loop( );
				}

			});
		}
		else
		{
			// Without completed setup, failure is reported synchronously with an empty token.
			OnBuyResult(sku,"",developerPayload,false);
		}
	}

	public String GetLocalPrice(String sku,String default_price)
	{
		String price=default_price;
		if ( product_details==null )
			return price;

		for ( int i=0;i<product_details.size( );i++ )
		{
			ProductDetails details=product_details.get(i);
			// IDs must match exactly; the first match ends the search, and an SKU not in the list
			// returns default_price unchanged.
			if ( details.getProductId( ).compareTo(sku)==0 )
			{
				price=details.getOneTimePurchaseOfferDetails( ).getFormattedPrice( );
				break;
			}
		}
		return price;
	}

	// Callback for when a purchase is finished
	protected void OnBuyResult(String sku,String token,String data,boolean bSuccess)
	{
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener=new IabHelper.OnIabPurchaseFinishedListener( )
	{
		public void onIabPurchaseFinished(IabResult result,Purchase purchase)
		{
			Log.d(TAG,"Purchase finished: "+result+", purchase: "+purchase);

			// Failure is reported with empty sku, token and payload, so the override cannot tell
			// which product failed.
			if ( result.isFailure( ) )
			{
				complain("Error purchasing: "+result);
				OnBuyResult("","","",false);
				return;
			}

			Log.d(TAG,"Purchase successful.");

			// Consumables return after starting consumption without calling OnBuyResult; the
			// success report comes from mConsumeFinishedListener.
			for ( int i=0;i<sku_list.size( );i++ )
			{
				if ( purchase.getSku( ).equals(sku_list.get(i)) )
				{
					// Consumable item, so consume it.
					Log.d(TAG,"Starting gas consumption.");
					try
					{
						mHelper.consumeAsync(purchase,mConsumeFinishedListener);
					}
					catch ( Exception e )
					{
						e.printStackTrace( );
					}
					return;
				}
			}

			// Subscriptions are reported straight away; an SKU in neither list produces no
			// callback at all.
			for ( int i=0;i<subscribe_sku_list.size( );i++ )
			{
				if ( purchase.getSku( ).equals(subscribe_sku_list.get(i)) )
				{
					OnBuyResult(purchase.getSku(),purchase.getToken(),purchase.getDeveloperPayload(),true);
					break;
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener=(purchase,result) ->
{
	Log.d(TAG,"Consumption finished. Purchase: "+purchase+", result: "+result);
	if ( result.isSuccess( ) )
	{

		Log.d(TAG,"Consumption successful. Provisioning.");
		// result.isSuccess() is always true in this branch, so this always reports success.
		OnBuyResult(purchase.getSku(),purchase.getToken(),purchase.getDeveloperPayload(),result.isSuccess());
	}
	else
	{
		complain("Error while consuming: "+result);
		// Consumption failure reports empty values, matching the purchase-failure path.
		OnBuyResult("","","",false);
	}
	Log.d(TAG,"End consumption flow.");
};

	void complain(String message)
	{
		Log.e(TAG,"**** TrivialDrive Error: "+message);
	}
}
