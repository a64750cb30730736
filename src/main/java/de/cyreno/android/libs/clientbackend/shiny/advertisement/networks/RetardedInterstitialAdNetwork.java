/*
 * Pairs two events that can arrive in either order, the show request and the ad's completion.
 * Whichever comes second reports the close and calls onDestroy; whichever comes first only sets
 * its flag.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

class RetardedInterstitialAdNetwork extends DefaultInterstitialAdNetwork{
    private boolean adCompleted = false, adDisplayRequested = false;

    @Override
    public void showInterstitial(){
        if(adCompleted){
            listener.onAdClosed();
            onDestroy();
        } else {
            adDisplayRequested = true;
        }
    }

    protected void onAdCompleted(){
        if(adDisplayRequested){
            listener.onAdClosed();
            onDestroy();
        } else {
            adCompleted = true;
        }
    }
}
