/*
 * Shows the full-version settings screen from the preferences_full XML and keeps each preference's
 * summary in step with its stored value. It also refuses invalid changes and changes to items
 * marked as full-version only. List, text and color preferences send their changes through
 * setPref, which checks the value, updates the summary and returns whether Android may store it.
 * Checkbox changes and clicks anywhere on the screen go through checkFullVersion. For a title
 * carrying the full-version marker, checkFullVersion opens the store page and refuses the action.
 */
package ch.weltarel.swissjass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class SJPreferenceActivityFull extends PreferenceActivity {	       
	
	/**
	 * Switch keys that each change listener hands to setPref. They are final with constant
	 * initializers, which lets setPref use them as case labels, so every key must stay distinct.
	 */
	private final int PLAYER1_PREF = 1;
	private final int PLAYER2_PREF = 2;
	private final int PLAYER3_PREF = 3;
	private final int PLAYER4_PREF = 4;
	
	private final int COLORA_PREF = 7;
	private final int COLORB_PREF = 8;
	private final int COLORC_PREF = 9;
	private final int COLORD_PREF = 10;
	private final int COLORE_PREF = 11;
	private final int COLORF_PREF = 12;
	private final int COLORG_PREF = 13;
	
	private final int ZIELPUNKTE_PREF = 14;
	private final int PLAY_CARD_TYPE_PREF = 15;
	private final int CARD_TYPE_PREF = 16;
	private final int GAME_TYPE_PREF = 17;
	private final int ZIELSPIELE_PREF = 18;
	private final int OPEN_GAME_PREF = 19;
	
    /**
     * Labels for colors A to D, indexed by the stored value minus one: stored "1" shows
     * factorText[0].
     */
    private String factorText[];
    /**
     * Labels for colors E to G, indexed by the stored value itself, so these values start at 0.
     */
    private String factorText1[];
    private EditTextPreference player1Pref;
    private EditTextPreference player2Pref;
    private EditTextPreference player3Pref;
    private EditTextPreference player4Pref;
    private EditTextPreference zielpunktePref;
    private EditTextPreference zielspielePref;
    private ListPreference colorAPref;
    private ListPreference colorBPref;
    private ListPreference colorCPref;
    private ListPreference colorDPref;
    private ListPreference colorEPref;
    private ListPreference colorFPref;
    private ListPreference colorGPref;
    private ListPreference playCardTypePref;
    private ListPreference cardTypePref;
    private ListPreference gameTypePref;
    private ListPreference openGamePref;
    private CheckBoxPreference showStichPointsPref;
	private CheckBoxPreference showTrumpfCounterPref;
	private CheckBoxPreference showHighestCardDeskPref;
	private CheckBoxPreference showBestStichCardPref;
	private CheckBoxPreference showHighestCardStichPref;
	private CheckBoxPreference showHintPref;
	private CheckBoxPreference showUndoPref;
    /**
     * Display labels indexed by the numeric string each ListPreference stores, so stored "2" shows
     * element 2.
     */
    private String playCardTypeEntries[];
    private String cardTypeEntries[];
    /**
     * Replaced by setCardTypeProps on every deck change, so setPref always indexes the labels for
     * the current deck.
     */
    private String gameTypeEntries[];
    private String openGamePlayerEntries[];
    
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);       
		this.addPreferencesFromResource(R.xml.preferences_full);
		
		// Loaded before setCardTypeProps, which reads both arrays for the color summaries.
		factorText = this.getResources().getStringArray(R.array.colorFactors);
		factorText1 = this.getResources().getStringArray(R.array.colorFactors1);    

		// Read directly from the default shared preferences, falling back to "0" when unset,
		// because cardTypePref has not been looked up yet. A stored value that is not numeric
		// throws here.
		Integer carddesk = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("cardType", "0"));
		// Must run before the listeners below are attached, since it is what assigns gameTypePref
		// and colorAPref to colorGPref. Without it those fields are still null.
		setCardTypeProps(carddesk);
    
	    playCardTypeEntries = this.getResources().getStringArray(R.array.playCardTypeEntries);    
	    playCardTypePref = (ListPreference) findPreference("cardPlayType");		
		// The stored value serves as an array index, so it must be a numeric string inside the
		// entries array, or the screen fails to open.
		playCardTypePref.setSummary(playCardTypeEntries[Integer.valueOf(playCardTypePref.getValue())]);
	    
	    cardTypeEntries = this.getResources().getStringArray(R.array.cardTypeEntries);    
	    cardTypePref = (ListPreference) findPreference("cardType");
	    cardTypePref.setSummary(cardTypeEntries[Integer.valueOf(cardTypePref.getValue())]);
		
	    openGamePlayerEntries = this.getResources().getStringArray(R.array.openGamePlayerEntries);    
	    openGamePref = (ListPreference) findPreference("openGamePlayer");
	    openGamePref.setSummary(openGamePlayerEntries[Integer.valueOf(openGamePref.getValue())]);
		
		CheckBoxPreference cardAnimationPref = (CheckBoxPreference) findPreference("cardAnimation");    
	    cardAnimationPref.setChecked(cardAnimationPref.isChecked());        

		player1Pref = (EditTextPreference) findPreference("player1");
		// Each summary starts as the saved text; setPref updates it after every accepted edit.
		player1Pref.setSummary(player1Pref.getText());
		player2Pref = (EditTextPreference) findPreference("player2");
		player2Pref.setSummary(player2Pref.getText());
		player3Pref = (EditTextPreference) findPreference("player3");
		player3Pref.setSummary(player3Pref.getText());
		player4Pref = (EditTextPreference) findPreference("player4");
		player4Pref.setSummary(player4Pref.getText());
		
		zielpunktePref = (EditTextPreference) findPreference("zielpunkte");
		zielpunktePref.setSummary(zielpunktePref.getText());
		zielspielePref = (EditTextPreference) findPreference("zielspiele");
		zielspielePref.setSummary(zielspielePref.getText());
		
		showStichPointsPref = (CheckBoxPreference) findPreference("showStichPoints");
		showTrumpfCounterPref = (CheckBoxPreference) findPreference("showTrumpfCounter");
		showHighestCardDeskPref = (CheckBoxPreference) findPreference("showHighestCardDesk");
		showBestStichCardPref = (CheckBoxPreference) findPreference("showBestStichCard");
		showHighestCardStichPref = (CheckBoxPreference) findPreference("showHighestCardStich");
		showHintPref = (CheckBoxPreference) findPreference("showHint");	
		showUndoPref = (CheckBoxPreference) findPreference("showUndo");	
	        
		// Each listener only forwards its own key. If setPref returns false, Android does not
		// store the new value and the old one stays.
		player1Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(PLAYER1_PREF, newValue, preference);
			}
		});		
		player2Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(PLAYER2_PREF, newValue, preference);
			}
		});	
		player3Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(PLAYER3_PREF, newValue, preference);
			}
		});	
		player4Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(PLAYER4_PREF, newValue, preference);
			}
		});
		// Safe to attach only because setCardTypeProps has already run and assigned colorAPref to
		// colorGPref.
		colorAPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(COLORA_PREF, newValue, preference);
			}
		});
		colorBPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(COLORB_PREF, newValue, preference);
			}
		});
		colorCPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(COLORC_PREF, newValue, preference);
			}
		});
		colorDPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(COLORD_PREF, newValue, preference);
			}
		});
		colorEPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(COLORE_PREF, newValue, preference);
			}
		});
		colorFPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(COLORF_PREF, newValue, preference);
			}
		});
		colorGPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(COLORG_PREF, newValue, preference);
			}
		});		
		zielpunktePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(ZIELPUNKTE_PREF, newValue, preference);
			}
		});	
		zielspielePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(ZIELSPIELE_PREF, newValue, preference);
			}
		});	
		playCardTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(PLAY_CARD_TYPE_PREF, newValue, preference);
			}
		});	
		cardTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(CARD_TYPE_PREF, newValue, preference);
			}
		});	
		gameTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(GAME_TYPE_PREF, newValue, preference);
			}
		});	
		openGamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setPref(OPEN_GAME_PREF, newValue, preference);
			}
		});			
		// These checkboxes toggle freely unless their title contains the full-version marker. In
		// that case the store opens and the toggle is refused.
		showStichPointsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});	
		showHighestCardDeskPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});	
		showTrumpfCounterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});	
		showBestStichCardPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});	
		showHighestCardStichPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});	
		showHighestCardDeskPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showHintPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});	
		showUndoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});			
    }

	/**
	 * Called for every click on this screen. The result of the base call is ignored, so the return
	 * value depends only on whether the clicked title holds the full-version marker.
	 */
	@Override
	public boolean onPreferenceTreeClick(
		PreferenceScreen preferenceScreen, Preference preference) {
    	super.onPreferenceTreeClick(preferenceScreen, preference);
    	return checkFullVersion(preference.getTitle().toString());
	}    
    
    /**
     * Deck 0 picks the franzColorsText and gameItemsSchieberFranzFull arrays; any other value
     * picks the German ones. It then relabels the game type list and the seven color preferences,
     * whose titles come from cardColorsText[0] to [6], so the colors array needs at least seven
     * entries.
     */
    private void setCardTypeProps(int pCardType) {
    	
		String cardColorsText[];
		
		if (pCardType == 0) {
			cardColorsText = this.getResources().getStringArray(R.array.franzColorsText);	    
		    gameTypeEntries = this.getResources().getStringArray(R.array.gameItemsSchieberFranzFull);    
		} else {
			cardColorsText = this.getResources().getStringArray(R.array.germanColorsText);
		    gameTypeEntries = this.getResources().getStringArray(R.array.gameItemsSchieberGermanFull);    
		}
		
	    gameTypePref = (ListPreference) findPreference("gameType");
	    gameTypePref.setEntries(gameTypeEntries);
	    // The stored game type index is kept across a deck change and only its label is read from
	    // the new array, so that index must be valid in both game type arrays.
	    gameTypePref.setSummary(gameTypeEntries[Integer.valueOf(gameTypePref.getValue())]);
    	
		colorAPref = (ListPreference) findPreference("colorA");
		colorAPref.setTitle(cardColorsText[0]);
	    // Colors A to D store 1-based values: stored "3" shows factorText[2].
	    colorAPref.setSummary(factorText[Integer.valueOf(colorAPref.getValue())-1]);

		colorBPref = (ListPreference) findPreference("colorB");
		colorBPref.setTitle(cardColorsText[1]);
	    colorBPref.setSummary(factorText[Integer.valueOf(colorBPref.getValue())-1]);

		colorCPref = (ListPreference) findPreference("colorC");
		colorCPref.setTitle(cardColorsText[2]);
	    colorCPref.setSummary(factorText[Integer.valueOf(colorCPref.getValue())-1]);

		colorDPref = (ListPreference) findPreference("colorD");
		colorDPref.setTitle(cardColorsText[3]);
	    colorDPref.setSummary(factorText[Integer.valueOf(colorDPref.getValue())-1]);

		colorEPref = (ListPreference) findPreference("colorE");
		colorEPref.setTitle(cardColorsText[4]);
	    // Colors E to G store 0-based values: stored "0" shows factorText1[0].
	    colorEPref.setSummary(factorText1[Integer.valueOf(colorEPref.getValue())]);

		colorFPref = (ListPreference) findPreference("colorF");
		colorFPref.setTitle(cardColorsText[5]);
	    colorFPref.setSummary(factorText1[Integer.valueOf(colorFPref.getValue())]);

		colorGPref = (ListPreference) findPreference("colorG");
		colorGPref.setTitle(cardColorsText[6]);
	    colorGPref.setSummary(factorText1[Integer.valueOf(colorGPref.getValue())]);
    	
    }
    
    /**
     * Returns true to let Android store newValue and false to keep the old value. Any value
     * containing a line break is refused before the switch, so names and targets stay on one line.
     * The summary changes only for values that pass the checks of their case.
     */
    private boolean setPref(int pref, Object newValue, Preference preference) {
		
		boolean result = false;
		if (newValue.toString().contains("\n")) {
			return result;
		}
						
		String cleanString = newValue.toString().replaceAll("\n", "");
		
		switch (pref) {
			case PLAYER1_PREF:
				player1Pref.setSummary(cleanString);
				break;
			case PLAYER2_PREF:
				player2Pref.setSummary(cleanString);
				break;
			case PLAYER3_PREF:
				player3Pref.setSummary(cleanString);
				break;
			case PLAYER4_PREF:
				player4Pref.setSummary(cleanString);
				break;
				
			case COLORA_PREF:
				// Same offset rule as in setCardTypeProps: the new value minus one for colors A to
				// D.
				colorAPref.setSummary(factorText[Integer.valueOf(newValue.toString())-1]);
				break;
			case COLORB_PREF:
				colorBPref.setSummary(factorText[Integer.valueOf(newValue.toString())-1]);
				break;
			case COLORC_PREF:
				colorCPref.setSummary(factorText[Integer.valueOf(newValue.toString())-1]);
				break;
			case COLORD_PREF:
				colorDPref.setSummary(factorText[Integer.valueOf(newValue.toString())-1]);
				break;
			case COLORE_PREF:
				// No offset for colors E to G.
				colorEPref.setSummary(factorText1[Integer.valueOf(newValue.toString())]);
				break;
			case COLORF_PREF:
				colorFPref.setSummary(factorText1[Integer.valueOf(newValue.toString())]);
				break;
			case COLORG_PREF:
				colorGPref.setSummary(factorText1[Integer.valueOf(newValue.toString())]);
				break;
				
			case ZIELPUNKTE_PREF:
		    	// Target points must be at least 100, so "99", an empty string, or text that is no
		    	// int is refused.
		    	try {
		    		if (newValue.toString().equalsIgnoreCase("") ||
		    				Integer.valueOf(newValue.toString()) < 100) { 
		    			return result;
		    		}
		    	} catch (NumberFormatException e) {
		    		return result;
		    	}
				// Reached only for a whole number of at least 100, so "100" is shown and stored
				// while "99" keeps the old value and summary.
				zielpunktePref.setSummary(newValue.toString());
				break;
			
			case ZIELSPIELE_PREF:
		    	// Target games must be at least 4. Empty or no int is refused as above.
		    	try {
		    		if (newValue.toString().equalsIgnoreCase("") ||
		    				Integer.valueOf(newValue.toString()) < 4) { 
		    			return result;
		    		}
		    	} catch (NumberFormatException e) {
		    		return result;
		    	}
				// Reached only for a whole number of at least 4; for example "3" is refused.
				zielspielePref.setSummary(newValue.toString());
				break;
				
			case PLAY_CARD_TYPE_PREF:
				playCardTypePref.setSummary(playCardTypeEntries[Integer.valueOf(newValue.toString())]);
				break;
				
			case CARD_TYPE_PREF:
				cardTypePref.setSummary(cardTypeEntries[Integer.valueOf(newValue.toString())]);
				// Rebuilds the color titles and game type labels for the new deck at once, using
				// newValue. This is needed because the preference still holds the old deck until
				// this method returns true.
				setCardTypeProps(Integer.valueOf(newValue.toString()));				
				break;
				
			case GAME_TYPE_PREF:
				// Looked up in the array of the current deck, which the last card type change set.
				String text = gameTypeEntries[Integer.valueOf(newValue.toString())];
		    	// Game types whose label carries the full-version marker open the store, and the
		    	// change is refused.
		    	if (text.contains(getString(R.string.fullVersion))) {
		    		// The marker is known to be present here, so this opens the store and returns
		    		// false, and the game type stays unchanged.
		    		return checkFullVersion(text);
		    	}	    	
				gameTypePref.setSummary(gameTypeEntries[Integer.valueOf(newValue.toString())]);
				break;
				
			case OPEN_GAME_PREF:
				openGamePref.setSummary(openGamePlayerEntries[Integer.valueOf(newValue.toString())]);
				break;
		}	
		// Reached by every case that did not return early; any key without a case is also
		// accepted.
		result = true;
		return result;    	
    }
    
    /**
     * Returns true unless pTitle contains the fullVersion string. In that case it starts an
     * ACTION_VIEW intent for this package's store details page and returns false, so the caller
     * refuses the change or click. startActivity throws ActivityNotFoundException if no installed
     * app handles that market URI.
     */
    private boolean checkFullVersion(String pTitle) {
		boolean result = true;
    	if (pTitle.toString().contains(getString(R.string.fullVersion))) {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ch.weltarel.swissjass"));
	        startActivity(intent);     		
    		result = false;
    	}
    	return result;
    }
    
}
