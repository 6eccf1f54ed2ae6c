package com.ge.cafe.commissioning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager.LayoutParams;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ActivityHelper;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.commissioning.screens.CaptouchSetupFragment;
import com.ge.cafe.commissioning.screens.CaptouchStep1Fragment;
import com.ge.cafe.commissioning.screens.CaptouchStep2Fragment;
import com.ge.cafe.commissioning.screens.CaptouchStep2Fragment2;
import com.ge.cafe.commissioning.screens.CommissioningConnectedFragment;
import com.ge.cafe.commissioning.screens.ConnectingFragment;
import com.ge.cafe.commissioning.screens.ConnectionFailedDetailFragment;
import com.ge.cafe.commissioning.screens.ConnectionFailedFlashingFragment;
import com.ge.cafe.commissioning.screens.ConnectionFailedSolidFragment;
import com.ge.cafe.commissioning.screens.NetworkListFragment;
import com.ge.cafe.commissioning.screens.NetworkPasswordFragment;
import com.ge.cafe.commissioning.screens.OtherNetworkFragment;
import com.ge.cafe.commissioning.screens.PasswordFragment;
import com.ge.cafe.commissioning.screens.ShowMeHowFragment;
import com.ge.cafe.commissioning.screens.WelcomeFragment;
import com.ge.cafe.commissioning.screens.WrongPasswordFragment;
import com.ge.cafe.firebase.AnalyticsTracker;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.https.jsonstructure.ApplianceProvisioningToken;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.NetworkUtils;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;
import com.ge.commonframework.xmlParsers.SingleDataXmlParserHandler;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppErrorCode;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Main driver for the fridge cap touch commissioning workflow.
 */
public class CommissioningFridgeCapTouchMainActivity extends FragmentActivity implements CommissioningHost {
        	
// data constants
    private final int oopsStep = -2;
    private final int dashboardStep = -1;
    private final String modulePrefix = "GE_MODULE_";
    
// utilities
    private FragmentManager fragmentManager = getSupportFragmentManager();
    
// session variables
    private int step = 0;
    private String apt = "";
    public ArrayList<WifiNetworkInfo> networks = null;
    private Boolean paused = false;
    private String deviceSsid = "";
    private String applianceAddress = "";
    private String selectedSsid = "";
    private String xmppJid = "";
    private String passphrase = "";
    private String securityMode = "";
    private boolean xmppConnectScheduled = false;
    private int xmppRetryCount = 0;
    private int stage = 0;
    private Thread networkChoiceThread;
    private Thread networkListThread;
    private Thread   aptThread;
    private Timer xmppTimer;
    boolean rosterFound;
    boolean deviceAvailable;
    private Thread macThread;
    private Fragment currentStepFragment;
    private Subscription ssidSubscription;
    private Subscription aptSubscription;
    private WifiSsidObservable wifiSsidObservable;
    private Subscription networkTypeSubscription;
    private NetworkTypeObservable networkTypeObservable;

    private Boolean notAuthorized = false;
    private ActivityDialog waitDialog = null;
    /**
     * Installs relevant styling and listeners.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
                
        // Set the title background and any other one-time customizations.
        ActivityHelper.applyForwardTransition(this);
        
		// Sets the activity layout
		setContentView(R.layout.activity_commissioning_fridge_captouch_main);
		
        // Initializes common objects
        registerHttpsListener();
        
        // Kick off the first commissioning step
        goToNextStep();
	} // end onCreate

	/**
     * Mark the activity as running
     */
    @Override
   	protected void onResume() {
   		super.onResume();
   		paused = false;
   	} // end onResume

    /**
     * Mark the activity as paused
     */
    @Override
  	protected void onPause() {

  		paused = true;
  		super.onPause();
  	} // end onPause

    /**
     * Remove the HTTPS listener.
     */
	@Override
	protected void onDestroy() {
        unregisterHttpsListener();
		super.onDestroy();
	}

	/**
	 * Handles the back button depending on the current commissioning step
	 */
	@Override
	public void onBackPressed() {
        switch (step) {
            // leave the activity
            case (1):
                super.onBackPressed();
                break;
            // go to previous step
            case (6):
                goToPreviousStep();
                break;
            // go back inside show me how
            case (7):
                if (currentStepFragment instanceof ShowMeHowFragment) {
                    ((ShowMeHowFragment) currentStepFragment).goBack();
                }
                break;
            // do nothing
            case (8):
            case (12):
            case (13):
            case (14):
            	break;
            // go to previous step
            default:
                goToPreviousStep();
                break;
        }
	} // end onBackPressed

	/**
	 * Moves ahead through the commissioning process steps
	 */
	@Override
	public void goToNextStep() {
        int nextStep;
        switch (step) {
	    	case (6):
	    	    nextStep = 9;
	    	    break;
    	    case (8):
    	        nextStep = 5;
    	        break;
	        case (10):
	            nextStep = 12;
	            break;
    	    // commissioning connected
    	    case (13):
    	    	nextStep = dashboardStep;
    	    	break;
            case (15):
                nextStep = 1;
                break;
            case (16):
	    	    nextStep = oopsStep;
	    	    break;
	        default:
	            nextStep = step + 1;
	            break;
	    } // end switch
    	
    	if(nextStep == dashboardStep){ 
    		  Intent intent = new Intent(this, DashboardActivity.class);
    		  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
              startActivity(intent);
    	} else if(nextStep == oopsStep){ 
    		  Intent intent = new Intent(this, DashboardActivity.class);  
    		  intent.putExtra("fromCommissioningOops", true);
    		  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		  startActivity(intent);
    	} else {
    		  showStep(nextStep, true);
    	}
	} // end goToNextStep

    /**
     * Summon the previous step fragment
     */
	@Override
	public void goToPreviousStep() {
        int previousStep = 6;
        switch (step) {
            case (7):
                break;
            case (9):
                setStage(0);
                break;
            case (11):
                previousStep = 9;
                break;
            case (15):
            case (16):
                previousStep = 14;
                break;
            default:
                previousStep = step - 1;
                break;
        } // end switch
		showStep(previousStep, false);
	} // end goToPreviousStep


    /**
     * Display the step fragment based on step ID
     * @param stepId is the fragment to display
     * @param forward animation direction
     */
	@Override
	public void showStep(int stepId, boolean forward) {
        Fragment fragment = createStepFragment(stepId);
        
        int slideIn = (forward) ? R.anim.slide_in_left : R.anim.slide_in_right;
        int slideOut = (forward) ? R.anim.slide_out_left : R.anim.slide_out_right;
        
        try {
            fragmentManager.beginTransaction().setCustomAnimations(slideIn, slideOut).replace(R.id.fragment_container, fragment).commit();
            
            currentStepFragment = fragment;
            step = stepId;
        } catch (NullPointerException npe) { //occurs when app is resumed early
        }
	}

    /**
     * Display the step fragment after a waiting period
     * @param stepId is the fragment to display
     * @param forward animation direction
     * @param delay milliseconds to wait
     */
	@Override
	public void showStepDelayed(final int stepId, final boolean forward, int delay) {
		final android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showStep(stepId, forward);
			}
		}, delay);
	} // end showStepDelayed

    /**
     * Instantiate commissioning step fragments based on step ID
     * @param stepId is the fragment ID
     * @return fragment fragment to display
     */
	public Fragment createStepFragment(int stepId) {
		Fragment fragment = null;
					
		switch (stepId) {
			case (1):
				fragment = new WelcomeFragment();
				break;
			
			case (2):
				fragment = new CaptouchSetupFragment();
				break;
				
			case (3):
				fragment = new CaptouchStep1Fragment();
				break;
				
			case (4):
				fragment = new CaptouchStep2Fragment();
				break;
				
			case (5):		
				fragment = new PasswordFragment();
				break;
				
			case (6):
				fragment = new CaptouchStep2Fragment2();
				break;

			case (7):
				fragment = new ShowMeHowFragment();
				break;
				
			case (8):
				fragment = new WrongPasswordFragment();
				break;
				
			case (9):
				fragment = new NetworkListFragment();
				break;
				
			case (10):
				fragment = new NetworkPasswordFragment();
				break;
				
			case (11):
				fragment = new OtherNetworkFragment();
				break;

			case (12):
				fragment = new ConnectingFragment();
				break;
				
			case (13):
				fragment = new CommissioningConnectedFragment();
				break;
				
			case (14):
				fragment = new ConnectionFailedFlashingFragment();
				break;
					
			case (15):
				fragment = new ConnectionFailedDetailFragment();
				break;
			
			case (16):
				fragment = new ConnectionFailedSolidFragment();
				break;
		} // end switch

		return fragment;
	} // end createStepFragment

	public void registerHttpsListener() {

        // Register the HTTPS listener for dealing with async callbacks
        
        HttpsAsyncSocket.getInstance().addListener(httpsListener);
	} // end registerHttpsListener
	
	public void unregisterHttpsListener() {
		HttpsAsyncSocket.getInstance().removeListener();
	} //end unregisterHttpsListener
	
	public void registerXmppListener() {	
        XmppManager.getInstance().addListener(xmppListener);
	} // end registerXmppListener

	@Override
	public void unregisterXmppListener() {	
        XmppManager.getInstance().removeListener(xmppListener);
	} // end unregisterXmppListener
		
	/**
	 * Listens for HTTPS communication messages from the server
	 */
	private HttpsListener httpsListener = new HttpsListener() {
		
        @Override
        public void onError(HttpsResponse response) {
	            if (step == 6) {
	            	response.getStatusCode();
	            	if(response.getStatusCode().equals("900")){
		            	notAuthorized = true;
		            	}
	            	handleSetupFailure();
	                }

            dismissWaitPopup();
            AnalyticsTracker.getInstance().trackResponseError(CommissioningFridgeCapTouchMainActivity.this, response);
        }

        @Override
        public void onReceivedMacAddress(HttpsResponse response)
        {
            try {
                if (step == 6) {
                	if(response.getStatusCode().equals("200")){
		            	if (macThread != null) {
		            		macThread.interrupt();
		            		macThread = null;
		            	}
                    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
                	    SAXParser saxP = saxPF.newSAXParser();
                	    SingleDataXmlParserHandler xmlHandler = new SingleDataXmlParserHandler();
                		xmlHandler.setTag("macid");
                		String data = response.getData();
                		saxP.parse(new InputSource(new StringReader(data)), xmlHandler);
                		String mac = xmlHandler.getResult();
                		DataManager.StoreDataToLocal(getApplicationContext(), "macid", mac);
		            	
		            	setStage(2);

		            	if (!paused) {
		            		if(currentStepFragment instanceof CaptouchStep2Fragment2)
		        				((CaptouchStep2Fragment2) currentStepFragment).dismissWaitDialog();
		            		goToNextStep();
		            	}
                	}
                }
        	} catch (Exception e) {
                //handle error
                handleSetupFailure();
            }
        }

        @Override
        public void onReceivedNetworkList(HttpsResponse response) {
            try {
                if (response.getStatusCode().equals("200")){
                    if (step == 6) {

                        if (networkListThread != null) {
                            networkListThread.interrupt();
                            networkListThread = null;
                        }
                        String s = response.getData();
                        String cleaned = stripInvalidXmlChars(s);
                        parseNetworkList(cleaned);
                        if(networks.size() > 0){
                            Thread.sleep(1000);

                            startMacRequest(); // Retrieve the appliance's Mac address
                        } else {
                            failSetupOnUiThread();
                        }

                    }else if (step == 9) {

                        if (networkListThread != null) {
                            networkListThread.interrupt();
                            networkListThread = null;
                        }
                        String s = response.getData();
                        String cleaned = stripInvalidXmlChars(s);
                        parseNetworkList(cleaned);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNetworkList();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                //handle error
                handleSetupFailure();
            }
        }
        
	    @Override
        public void onSendApt(HttpsResponse response){
        	HttpsAsyncSocket.getInstance().closeCommunication();
        	if (step == 12){
        		try{
        			if(response.getStatusCode().equals("200")){
        				if (aptThread != null) {
    	            		aptThread.interrupt();
    	            		aptThread = null;
    	            	}
        				setStage(6);
        				connectXmppAfterDelay();
        			}
        		}catch(Exception e){
        			handleSetupFailure();
        		}
        	}
        }
        
        @Override
        public void onSendNetworkInformation(HttpsResponse response){
        	if (step == 12){
        		try{
        			if(response.getStatusCode().equals("200")){
        				if (networkChoiceThread != null) {
    	            		networkChoiceThread.interrupt();
    	            		networkChoiceThread = null;
    	            	}
        				Thread.sleep(1000);
        				setStage(4);
        				startAptThread();
        			}
        		}catch(Exception e){
        			handleSetupFailure();
        		}
        	}
        }
	};
		
	/**
	 * Listens for XMPP communication from the server
	 */
	private XmppListener xmppListener = new XmppListener() {
        
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if(stage == 7){
                    setStage(8);
                	}
                    String macAddress = DataManager.LoadDataFromLocal(getBaseContext(), "macid");
                    rosterFound = false;
                    deviceAvailable =false;
                    for (XmppRosterResponse presence : list) {
                        String jid = presence.getJid();
                        String status = presence.getPresence();
                        if (jid.contains(macAddress.toLowerCase())){
                            rosterFound = true;
                            if (status.equalsIgnoreCase("available")) {
                                deviceAvailable = true;
                                XmppManager.getInstance().requestCache(jid);
                                setStage(9);
                                xmppJid = jid;

                                if (xmppTimer != null) {
                                    xmppTimer.cancel();
                                    xmppTimer = null;
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onReceivedData(XmppDataResponse data) {
            String server = data.getJid();
            String uri = data.getUri();
            if (server != null) {
                if (!xmppJid.equals("") && xmppJid.equals(server)) {
                    if (uri.contains("cache")) {
                        setStage(10);
                        clearRetryCount();
                    }                    
                }
            }
        }
        
        @Override
        public void onError(XmppError error) {
            if (error.getCode() == 0) {
                if (xmppRetryCount > 5) {
                    // Failure
                    xmppRetryCount = 0;
                    setStage(11);
                } else {
                    // Retry
                    XmppManager.getInstance().requestCache(xmppJid);
                    xmppRetryCount++;
                }
            } else if (error.getCode() == 3) {
                // Immediately fail
                clearRetryCount();
                setStage(11);
            } else if (error.getCode() == 4) {
                // Retry a couple times before failing
                if (xmppRetryCount > 2) {
                    clearRetryCount();
                    setStage(11);
                } else {
                    XmppManager.getInstance().requestCache(xmppJid);
                    xmppRetryCount++;
                }
            } else if (getStage() == 9) {
            } else if (getStage() == 7 && error.getCode() == 6) {
                // Don't trigger a failure, but wait for the timer to trigger
            }
        }
        
        /**
         * If we received a good response, clear out the retry counter.
         */
        private void clearRetryCount() {
            if (xmppRetryCount > 0) {
                xmppRetryCount = 0;
            }
        }
	};
	
	/**
	 * Strip characters that are not valid in XML
	 */
    private String stripInvalidXmlChars(String in) {
        Pattern p = Pattern.compile("[^\\u0009\\u000A\\u000D -\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]+");
        String noMoreInvalid = p.matcher(in).replaceAll("");
        return noMoreInvalid;
    }

    /**
     * Keep text intact inside a CDATA section by splitting any section terminator
     */
    private String cdataSafe(String in) {
        return in == null ? null : in.replace("]]>", "]]]]><![CDATA[>");
    }
	
	/**
	 * Parse the XML received from the commissioning network
	 */
	private void parseNetworkList(String xmppData) {
		try {
	        // Get parser
	        SAXParserFactory saxPF = SAXParserFactory.newInstance();
	        SAXParser saxP = saxPF.newSAXParser();
	        // Parsing
	        NetworkListXmlParserHandler xmlHandler = new NetworkListXmlParserHandler();
	        saxP.parse(new InputSource(new StringReader(xmppData)), xmlHandler);

	        // Store the available wifi networks
	        networks = xmlHandler.getResult();
	        
	        for(WifiNetworkInfo network : networks){
	        }
		} catch (Exception e) {
		}
	}

    @Override
    public int getStage() {
        return stage;
    }

    private void startAptThread() {
        setStage(5);
        aptThread = new Thread(new AptSender());
        aptThread.start();
    }

	/**
	 * Something has failed in the setup. Stop the running requests and show the failure page.
	 */
	private void handleSetupFailure() {
    	if (macThread != null) {
    		macThread.interrupt();
    		macThread = null;
    	}

    	// Kill any running threads
    	if (networkListThread != null) {
    		networkListThread.interrupt();
    		networkListThread = null;
    	}
    	// Kill any running threads
    	if (aptThread != null) {
    		aptThread.interrupt();
    		aptThread = null;
    	}

    	int failureStep = 8;

    	switch (step) {
    		case (6):
    		failureStep = 8;
    		if(currentStepFragment instanceof CaptouchStep2Fragment2)
				((CaptouchStep2Fragment2) currentStepFragment).dismissWaitDialog();
    		break;
    		case (12):
    		failureStep = 14;
            }
    	setStage(0); // Reset the stage
    	showStep(failureStep, true);
    } // end handleSetupFailure
	
    /**
     * Reset the stage and allow the XMPP connection to be scheduled again
     */
	@Override
	public void resetSetup() {
		setStage(0);
        xmppConnectScheduled=false;
	}

    /**
     * Updates the tracking variable, and if necessary updates the fragment accordingly
     * @param stage is the integer representing the step in progress
     */
	public void setStage(int stage) {
		this.stage = stage;
		
    	if (step == 12) {			
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if(currentStepFragment instanceof ConnectingFragment)
	                    ((ConnectingFragment) currentStepFragment).updateStep(CommissioningFridgeCapTouchMainActivity.this.stage);
                }
            });
		}
	} // end setStage

    /**
     * Unsubscribe from the SSID updates
     */
	@Override
	public void stopXmppSubscription() {
	    if (ssidSubscription != null) {
	    	ssidSubscription.unsubscribe();
	    }
	    ssidSubscription = null;
	}

    /**
     * Unsubscribe from the provisioning token request when the welcome step is left
     */
	@Override
	public void onWelcomeScreenPaused() {
	    if (aptSubscription != null) {
	    	aptSubscription.unsubscribe();
	    }
	    aptSubscription = null;
	}

    /**
     * The connecting step is gone: its XMPP time-out has nothing left to report to
     */
	@Override
	public void releaseConnectingScreen() {
		if (xmppTimer != null) {
			xmppTimer.cancel();
			xmppTimer = null;
		}
	}

	/**
	 * CommissioningHost Interface Commands
	 */

	@Override
	public String getApt() {
		return apt;
	}


	/**
	 * Check the network type; on wifi or mobile data request an appliance
	 * provisioning token, otherwise show a popup.
	 */
	@Override
	public void watchNetworkType() {
		observeNetworkType(new Observer() {

			@Override
			public void onNext(Object o) {
				handleNetworkType((Integer) o);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable throwable) {

			}

			public void handleNetworkType(Integer networkType) {
                // 0 = Wifi
                // 1 = Cellular
                // 2 = No connection
                if (networkType == 0 ||networkType == 1)
                {
					requestApplianceToken();
				}
                else
                {
                	runOnUiThread(new Runnable() {
    		            @Override
    		            public void run() {
                            if (currentStepFragment instanceof WelcomeFragment) {
                                ((WelcomeFragment) currentStepFragment).showPopup();
                            }
    		            }
    		        });
                	
                }
				stopNetworkTypeObserver();
            }
            
		});
    	
	}
	
	@Override
	public void connectXmppAfterDelay() {
		observeNetworkType(new Observer() {

			@Override
			public void onNext(Object o) {
				handleNetworkType((Integer) o);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable throwable) {

			}

			public void handleNetworkType(Integer networkType) {
                	if (!xmppConnectScheduled) {
		                xmppConnectScheduled = true;
                        new android.os.Handler().postDelayed(
		                    new Runnable() {
		                        public void run() {
		                        	try {
		                        	String xmppJsonString = DataManager.LoadDataFromLocal(getBaseContext(), "xmppCredential");
        	                    	JSONObject jSONObject = (JSONObject) new JSONTokener(xmppJsonString).nextValue();
        	                    	String jid = jSONObject.getString("jid");
        	                    	String xmppPassword = jSONObject.getString("jidPassword");
        	                    	String xmppHost = jSONObject.getString("xmppAddress");
        	                    	Integer xmppPort = Integer.parseInt(jSONObject.getString("xmppPort"));

        		                    registerXmppListener();
        		                    XmppManager.getInstance().connect(jid, xmppPassword, xmppHost, xmppPort);

		                    		setStage(7);
		                    		xmppTimer = new Timer();
		                    		xmppTimer.schedule(new TimerTask() {
		                    			@Override
		                                public void run() {
		                    				if(stage == 8){
		                    					AnalyticsTracker.getInstance().trackRosterCheck(CommissioningFridgeCapTouchMainActivity.this,rosterFound, deviceAvailable);
		                    				}else if(stage == 7){
		                    					AnalyticsTracker.getInstance().trackXmppError((Activity)CommissioningFridgeCapTouchMainActivity.this,
		                    						new XmppError("", XmppErrorCode.XMPP_CONNECTION_ERROR, new XMPPError(XMPPError.Condition.request_timeout)));
		                    				}
		                    				
		                    				setStage(12);
		                    				XmppManager.getInstance().removeListener(xmppListener);
		                    			}
		                    		}, 180000);
		                        	}
		                        	catch(Exception e) {
		                        		
		                        	}
		                        }
		                    }, 80000);
                    }
            }

		});
	}

	@Override
	public void startSsidChecks() {
		observeWifiSsid(new Subscriber() {

			@Override
			public void onNext(Object o) {
				handleSsid((String) o);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable throwable) {

			}

			public void handleSsid(String ssid) {
				if (ssid.contains(modulePrefix)) // Yes valid
		           	{
					setDeviceSsid(ssid);
					runOnUiThread(new Runnable() {
		    	            @Override
	    	                public void run() {
	    	                	if(currentStepFragment instanceof CaptouchStep2Fragment2)
	    		                	((CaptouchStep2Fragment2)currentStepFragment).setNextEnabled(true);
		    	            }
		    	        });

				}
                else
                {
                	runOnUiThread(new Runnable() {
		    	            @Override
	    	                public void run() {
	    	                	if(currentStepFragment instanceof CaptouchStep2Fragment2)
	    		                	((CaptouchStep2Fragment2)currentStepFragment).setNextEnabled(false);
		    	            }
		    	        });
                	
                }
            }
            
		});
	}

	
	public void observeWifiSsid(Observer<String> handler) {
		if (wifiSsidObservable == null) {
			IntentFilter wifiFilter = new IntentFilter();
	        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
	        wifiSsidObservable = new WifiSsidObservable(wifiFilter);

	        ssidSubscription = Observable.create(wifiSsidObservable)
	                .subscribeOn(Schedulers.io())
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(handler);
		}
    }

	@Override
	public void stopWifiSsidObserver() {
        if (wifiSsidObservable != null) {
            wifiSsidObservable.stopReceiver();
            wifiSsidObservable=null;
        }
        stopXmppSubscription();
    }
	
	private void observeNetworkType(Observer<Integer> handler) {
		if (networkTypeObservable == null) {
			IntentFilter wifiFilter = new IntentFilter();
	        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
	        networkTypeObservable = new NetworkTypeObservable(wifiFilter);

	        networkTypeSubscription = Observable.create(networkTypeObservable)
	                .subscribeOn(Schedulers.io())
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(handler);
		}
    }

	@Override
	public void stopNetworkTypeObserver() {
		networkTypeSubscription.unsubscribe();
        if (networkTypeObservable != null) {
            networkTypeObservable.stopReceiver();
            networkTypeObservable = null;
        }
    }
	
	public void setDeviceSsid(String newDeviceSsid) {
		deviceSsid = newDeviceSsid;
	}
	
	@Override
	public void setApplianceAddress(String newApplianceAddress) {
		applianceAddress = newApplianceAddress;
	}

    /**
     * Tell the device to start sending network information
     */
	@Override
	public void startScan() {
		setStage(1);

		// Request the list of networks from the appliance
		startNetworkListRequest();
	}


	@Override
	public void startNetworkListRequest() {
		waitDialog = new ActivityDialog(this, getString(R.string.popup_please_wait), getString(R.string.popup_waiting_content_communicate_with_appliance));
        waitDialog.show();
    	networkListThread = new Thread(new NetworkListRequester());
        networkListThread.start();
	}
	
	@Override
	public void startNetworkChoiceSend() {
    	setStage(3);
    	networkChoiceThread = new Thread(new NetworkChoiceSender());
        networkChoiceThread.start();
	}
	
	public void startMacRequest() {    	
		macThread = new Thread(new MacAddressRequester());
        macThread.start();
	}
	
	/**
	 * Thread for requesting list of networks from commissioning bridge
	 *
	 */
    class NetworkListRequester implements Runnable {

        @Override
        public void run() {
            int attempts = 3;
            notAuthorized = false;

            try {
                boolean requestSent = false;

                // Try to connect the specified number of times
                while (attempts > 0 && ! notAuthorized) {
                    if (!requestSent) {
                        requestSent = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "networks", applianceAddress, "");
                    }
                    if (requestSent) {
                        break;
                    }

                    attempts -= 1;
                    Thread.sleep(1000);
                }

                if (!requestSent && !notAuthorized) {
                    failSetupOnUiThread();
                }

            } catch (Exception e) {
                // handle error
                handleSetupFailure();
            }
        } // end run()
		
    } // end NetworkListRequester

    /**
	 * Thread for sending the appliance provisioning token to a commissioning bridge
	 *
	 */
    class AptSender implements Runnable {

        @Override
        public void run() {
            int attempts = 3;
            try {

                boolean requestSent = false;

                // Try to connect the specified number of times
                while (attempts > 0) {
                    if (!requestSent) {
                        String aptXmlStart = "<aptUriType><apt>";
                        String aptXmlend = "</apt></aptUriType>";
                        String token = DataManager.LoadDataFromLocal(getApplicationContext(), "apt");
                        requestSent = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "sendAPT", applianceAddress, aptXmlStart + token + aptXmlend);
		            }

                    if (requestSent) {
		                break;
		            }
		
		            attempts -= 1;
		            Thread.sleep(1000);
                }
		
                if (!requestSent) {
                    failSetupOnUiThread();
                }

            } catch (Exception e) {
            }
			
		} // end run()
			
	} // end AptSender
	
	
	/**
	 * Thread for requesting the MAC address from a commissioning bridge
	 *
	 */
    class MacAddressRequester implements Runnable {

        @Override
        public void run() {
            int attempts = 3;
            try {

                boolean requestSent = false;

                // Try to connect the specified number of times
                while (attempts > 0) {
                    if (!requestSent) {
                        requestSent = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "macid", applianceAddress, "");
		            }

                    if (requestSent) {
		                break;
		            }
		
		            attempts -= 1;
		            Thread.sleep(1000);
                }
		
                if (!requestSent) {
                    failSetupOnUiThread();
                }

            } catch (Exception e) {
            }

        } // end run()

    } // end MacAddressRequester

	/**
	 * Thread for sending a user selected network to a commissioning bridge
	 *
	 */
    class NetworkChoiceSender implements Runnable {

        @Override
        public void run() {
            int attempts = 3;

            try {

                boolean requestSent = false;

                // Try to connect the specified number of times
                while (attempts > 0) {
                    if (!requestSent) {
                        String httpsXmlStart = "<commissioningNetworksAvailableUriType><networks><ssid><![CDATA[";
                        String httpsXmlSsidEnd = "]]></ssid>";
                        String httpsXmlSecMode = "<securityMode>";
                        String httpsXmlSecEnd = "</securityMode><passphrase><![CDATA[";
                        String httpsXmllEnd = "]]></passphrase></networks></commissioningNetworksAvailableUriType>";
                        requestSent = HttpsAsyncSocket.getInstance().sendHttpsRequest("POST", "chooseNetwork", applianceAddress,
                                httpsXmlStart + cdataSafe(selectedSsid) + httpsXmlSsidEnd + httpsXmlSecMode + securityMode + httpsXmlSecEnd + cdataSafe(passphrase) + httpsXmllEnd);
                    }

                    if (requestSent) {
                        break;
                    }

                    attempts -= 1;
                    Thread.sleep(1000);
                }

                if (!requestSent) {
                    failSetupOnUiThread();
                }

            } catch (Exception e) {
            }
        } // end run()

    } // end NetworkChoiceSender

    /**
     * Emits the current wifi SSID whenever the connectivity changes
     */
    public class WifiSsidObservable implements Observable.OnSubscribe<String> {
        private BroadcastReceiver receiver;
        private IntentFilter filter;

        public WifiSsidObservable(IntentFilter filter) {
            this.filter = filter;
        }

        public void stopReceiver() {
            unregisterReceiver(receiver);
        }

        @Override
        public void call(final Subscriber<? super String> subscriber) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String connectionName = NetworkUtils.getConnectionDescription(context);
                    boolean wifiConnected = NetworkUtils.getConnectionType(context) == NetworkUtils.TYPE_WIFI;
                    String ssid;
                    if (!"Wifi enabled".equals(connectionName) && !wifiConnected) {
                        ssid = "";
                    } else {
                        // SSID is returned with quotes, so strip those
                        String rawSsid = ((WifiManager) getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
                        ssid = (rawSsid == null ? "" : rawSsid).replace("\"", "");
                    }
                    subscriber.onNext(ssid);
                }
            };
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Emits the network type whenever the connectivity changes:
     * 0 = Wifi, 1 = Cellular, 2 = No connection
     */
    public class NetworkTypeObservable implements Observable.OnSubscribe<Integer> {
        private BroadcastReceiver receiver;
        private IntentFilter filter;

        public NetworkTypeObservable(IntentFilter filter) {
            this.filter = filter;
        }

        public void stopReceiver() {
            unregisterReceiver(receiver);
        }

        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String connectionName = NetworkUtils.getConnectionDescription(context);
                    int networkType = "Wifi enabled".equals(connectionName) ? 0
                            : "Mobile data enabled".equals(connectionName) ? 1 : 2;
                    subscriber.onNext(networkType);
                }
            };
            registerReceiver(receiver, filter);
        }
    }
    

    /**
     * Use the results of the API call to display the network SSIDs
     *
     */
	@Override
	public void showNetworkList() {

        // clone the networks array
        ArrayList<WifiNetworkInfo> networks2 = (ArrayList<WifiNetworkInfo>) networks.clone();

        // add a special item to the end of the list that will be used to
        // identify whether the user has clicked the "Other network" item.
        networks2.add(new WifiNetworkInfo(getString(R.string.add_network_other), "Disabled"));

        // show list of networks
        if (currentStepFragment instanceof NetworkListFragment) {
            ((NetworkListFragment) currentStepFragment).setNetworks(networks2);
        }

        dismissWaitPopup();
    }

    /**
     * set SSID of the wireless connection the user has chosen
     * @param ssid the name of the connection
     */
	@Override
	public void setSelectedSsid(String ssid) {
		selectedSsid = ssid;
	}
	
	/*
	 * set Passphrase of the wireless connection the user has chosen
	 * @param password of connection
	 */
	
	@Override
	public void setPassphrase(String password) {
		passphrase = password;
	}

    /**
     * Returns the security mode
     */
	@Override
	public String getSecurityMode() {
		return securityMode;
	}


	/*
	 * Sets the security mode
     */
	@Override
	public void setSecurityMode(String mode) {
		securityMode = mode;	
	}

    /**
     * For a request that gave up off the UI thread: the failure step is shown on the UI thread, and
     * the network list's wait dialog, if it is still up, is closed.
     */
    private void failSetupOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleSetupFailure();
                dismissWaitPopup();
            }
        });
    }

    private void dismissWaitPopup() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }
    
    /**
     * Uses HTTPS to get an Apt
     */
    private void requestApplianceToken() {
        // Register for the Rx API for receiving the Apt
        aptSubscription = ModelInfoRepository.getBearerToken()
                // pull the user's token
                .flatMap(new Func1<String, Observable<ApplianceProvisioningToken>>() {
                    @Override
                    public Observable<ApplianceProvisioningToken> call(String token) {
                        return requestToken(token);
                    }

                    public Observable<ApplianceProvisioningToken> requestToken(String token) {
                        return HttpManager.getInstance().requestApplianceProvisioningToken(token);
                    }
                })
                // check for failures
                .onErrorResumeNext(new Func1<Throwable, Observable<ApplianceProvisioningToken>>() {
                    @Override
                    public Observable<ApplianceProvisioningToken> call(Throwable error) {
                        return recoverFromError(error);
                    }

                    public Observable<ApplianceProvisioningToken> recoverFromError(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);

                        // refresh the Bearer Token if the request was unauthorized
                        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // has a 401 occurred? if so then get a new Token and try again
                            return ModelInfoRepository.refreshToken()
                                    .flatMap(new Func1<String, Observable<ApplianceProvisioningToken>>() {
                                        @Override
                                        public Observable<ApplianceProvisioningToken> call(String s) {
                                            return requestToken(s);
                                        }

                                        public Observable<ApplianceProvisioningToken> requestToken(String in) {
                                            return HttpManager.getInstance().requestApplianceProvisioningToken(in);
                                        }
                                    });
                        } else {
                            // rethrow error;
                            return Observable.error(throwable);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApplianceProvisioningToken>() {
                    @Override
                    public void onCompleted() {
                        // nothing
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        if (statusCode == 1000) {
                            Intent invalidCert = new Intent(getApplicationContext(), InvalidCertificateActivity.class);
                            startActivity(invalidCert);
                        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Intent invalidCert = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(invalidCert);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                	if(currentStepFragment instanceof WelcomeFragment){
	                                    // show popup
	                                    ((WelcomeFragment) currentStepFragment).showPopup();
                                	}
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(ApplianceProvisioningToken applianceProvisioningToken) {

                        DataManager.StoreDataToLocal(getApplicationContext(), "apt", applianceProvisioningToken.apt);
                        apt = applianceProvisioningToken.apt;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	if(currentStepFragment instanceof WelcomeFragment)
                            		((WelcomeFragment)currentStepFragment).setNextEnabled(true);
                            }
                        });
                    }
                });
    }


}
