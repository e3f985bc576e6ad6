/*
 * Draws and animates a Swiss Jass card table on an AndEngine Scene. The constructor builds every
 * card sprite, trump-color icon, score board, button and a fixed pool of Text objects once; after
 * that, elements are only moved on screen or off screen and are never created or removed. Game
 * code calls the public show, move and remove methods. Every card move goes through moveCard,
 * which either jumps the sprite or animates it along a path. It then calls setEndPosition, which
 * updates the hand and trick lists and posts a Message with the move type to the shared Handler,
 * so the game logic continues from there. Seats are drawn relative to mClientPlayer, and some
 * methods sleep the calling thread to space out the animations.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class Animation {
	private static final String TAG = "Animation";
	private static final boolean D = false;
	/**
	 * Copied from the Partie at construction; it chooses between the Coiffeur,
	 * Differenzler-verdeckt and default layouts in almost every show method and in initSprites and
	 * initText.
	 */
	private int mGameType;
	private String mCardSuffix;
	private Text mStatusText;
	/**
	 * Multiplier applied to row spacing and line widths, e.g. Coiffeur board rows are 32 × 1.6 =
	 * 51.2 units apart, and a base line width of 4 becomes 4 × mYRatio × 1.6.
	 */
	public static final float SCALE = 1.6f;
	public static final int CAMERA_WIDTH = 1280;
	public static final int CAMERA_HEIGHT = 768;
	public static final int CAMERA_SCALE = 1;
	private int mPlayMode;
	public final static int PLAY_MODE_DRAG_AND_DROP = 0;
	public final static int PLAY_MODE_TOUCH = 1;
	/**
	 * Sprite type codes handed to sprites and buttons; the same value also reaches the Handler as
	 * the message code when that element is touched, as setEndPosition shows for BUTTON_SPRITE.
	 */
	public final static int TRUMPF_COLOR_SPRITE = 21;
	public final static int CARD_SPRITE = 20;
	public final static int ARROW_BUTTON_SPRITE = 32;
	public final static int BUTTON_SPRITE = 23;
	public final static int TAFEL_SPRITE = 22;
	/**
	 * Degrees between neighbouring cards in the drag-and-drop hand fan; the whole fan is centred
	 * on 0°, so nine cards span -60° to 60°.
	 */
	public final static int CARD_ANGLE = 15;
	/**
	 * Keys into mEntityMap; key 1 is also read directly as a number in moveWeisCards and
	 * showPlayedCards.
	 */
	public final static int ENTITY_TAFEL_PARTIE_ENDE = 0;
	public final static int ENTITY_TAFEL_KLEIN = 1;
	public final static int ENTITY_TAFEL_SPIEL_ENDE = 2;
	public final static int ENTITY_RESULTATE_TAFEL = 3;
	public final static int ENTITY_TEPPICH = 4;
	public final static int ANSAGE_TAFEL = 5;
	/**
	 * Horizontal centre used for the status line: showStatus places text at CARPET minus half its
	 * width.
	 */
	public static final int CARPET = 672;
	public static final int CARPET_MIDDLE_X = 672;
	public static final int CARPET_MIDDLE_Y = 256;

	/**
	 * Message codes posted to mSpriteHandler from setEndPosition, TimerMethod and
	 * removeSpielPanel; each LAST variant marks the final card of a batch so the receiver reacts
	 * once per batch.
	 */
	public final static int REMOVE_STICH_CARD = 10;
	public final static int REMOVE_LAST_STICH_CARD = 11;
	public final static int MOVE_TRUMPF_COLOR = 5;
	public static final int MOVE_LAST_STOCK_CARD = 12;
	public final static int RESET_LAST_STOCK_CARD = 13;
	public final static int MOVE_WEIS_CARD = 6;
	public final static int MOVE_LAST_WEIS_CARD = 7;
	public final static int MOVE_STOCK_CARD = 1;
	public final static int MOVE_COMP_CARD = 2;
	public final static int UNDO_COMP_CARD = 3;
	public final static int UNDO_HUMAN_CARD = 4;
	public final static int REMOVE_WEIS_CARD = 8;
	public final static int REMOVE_LAST_WEIS_CARD = 9;
	public final static int REMOVE_SPIEL_PANEL = 24;
	public final static int WEIS_CARD_ANGLE = 30;
	public final static int MOVE_HUMAN_CARD = 0;
	public final static int AUTO_CONTINUE = 14;
	public final static int TOUCH_TEXT = 25;
	public final static int TOUCH_TEXT_OK = 26;
	public final static int TOUCH_TEXT_CONTINUE_GAME = 27;
	public final static int TOUCH_TEXT_YES = 28;
	public final static int TOUCH_TEXT_NO = 29;
	public final static int TOUCH_TEXT_CANCEL = 30;
	/**
	 * Display preferences, all false until setGamePrefs runs; with mAnimation still false,
	 * moveCard jumps cards straight to their targets.
	 */
	private boolean mAutoResume;
	private boolean mShowWinnerCard;
	private boolean mShowUndo;
	private boolean mShowLog;
	private boolean mShowBestStichCard;
	private boolean mShowHighestCardStich;
	private boolean mAnimation;
	private boolean mShowValidCards;
	private boolean mShowHighestCardDesk;
	private boolean mShowTrumpfCounter;
	private boolean mShowStichPoints;
	private boolean mShowHint;
	/**
	 * Column headers read from a string array in initText and appended to mChangeableText starting
	 * at index 36.
	 */
	private CharSequence[] STICH_TABLE_TITLE;
	private Text mRoomName;
	private Text mCoiffeurTeamName1;
	private Text mCoiffeurTeamName2;
	/**
	 * Absolute seat shown at the bottom of the screen; getRelativePlayer rotates all other seats
	 * by this value.
	 */
	public int mClientPlayer;
	/**
	 * Sprites of the bottom player's hand in screen order; each sprite's stock position must equal
	 * its list index, because setEndPosition removes by that position.
	 */
	private ArrayList<CardTouchSprite> mCurrentCardStock = new ArrayList<CardTouchSprite>();
	/**
	 * Sprites lying on the table for the current trick, in play order, so index i belongs to the
	 * seat derived from the trick's opening player plus i.
	 */
	private ArrayList<CardTouchSprite> mCurrentStich = new ArrayList<CardTouchSprite>();
	private int mCurrentStichPoints = 0;
	private int mCurrentWeisPoints = 0;
	private Context mCtx;
	private Scene mScene;
	private Partie mPartie;
	/**
	 * Card name to sprite, holding one entry per card of Carddesk.CARDDESK; every card lookup in
	 * this class goes through this map.
	 */
	private HashMap<String, CardTouchSprite> mCardSpriteMap = new HashMap<String, CardTouchSprite>();
	/**
	 * Trump-color icons keyed by mCardColors entries, plus one extra entry "s" created separately
	 * in initSprites.
	 */
	private HashMap<String, TouchSprite> mTrumpfColorRegionMap = new HashMap<String, TouchSprite>();
	/**
	 * Boards keyed by the ENTITY_ and ANSAGE_TAFEL constants; the ENTITY_TAFEL_KLEIN entry is a
	 * Sprite, which showTrumpfPanel relies on when it casts.
	 */
	private HashMap<Integer, Entity> mEntityMap = new HashMap<Integer, Entity>();
	private HashMap<Integer, ButtonSprite> mButtonSpriteMap = new HashMap<Integer, ButtonSprite>();
	private BitmapTextureAtlas mCardDeskTexture;
	private BitmapTextureAtlas mTrumpfColorTexture;
	private TiledTextureRegion mButtonsTextureRegion;
	private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;
	private Handler mSpriteHandler;
	private Font mFontLarge;
	private Font mFontMedium;
	private Font mFontSmall;
	private int mMultiplayerType = 0;
	/**
	 * Duration in seconds of each animated move and multiplier for the pauses; setGamePrefs sets
	 * it to 1 − speed/100, e.g. speed 60 gives 0.4.
	 */
	private float mSpeedRate = 0.4f;
	/**
	 * Display width divided by CAMERA_HEIGHT; it scales only line widths.
	 */
	private float mYRatio = 0f;
	private String[] mCardColors;
	private String[] mPlayerNames = new String[4];
	/**
	 * Tappable dialog buttons (OK, continue, yes, no, cancel) keyed by their TOUCH_TEXT_ ids.
	 */
	private HashMap<Integer, TouchText> mTouchTextMap;
	private VertexBufferObjectManager mVertexBufferObjectManager;
	/**
	 * Index-addressed Text pool filled by initText in a fixed order: 0 dialog or weis line, 1
	 * trump factor, 7 running trick points, 8 and 9 team scores, 10+4i to 13+4i player cells,
	 * 26+5i to 30+5i team cells, 36 onward headers, 42 weis points, 43 panel title, 44–47 seat
	 * names, 48 trick points, 49 end points, 50 trump counter, 51–58 contract factors, 59 counter
	 * title, 60 onward depends on game type.
	 */
	private ArrayList<Text> mChangeableText = new ArrayList<Text>();
	/**
	 * Team labels built by setTeamNames from seats i and i+2, up to about 240 units wide; the
	 * short variants stop near 120 for table cells.
	 */
	private String[] mTeamNames = new String[2];
	private String[] mTeamNamesShort = new String[2];

	/**
	 * Stores the shared engine objects, copies game type, multiplayer type, card suffix and colors
	 * from the Partie, and treats a local player of -1 as seat 0.
	 */
	Animation(Context pCtx, Scene pScene, BitmapTextureAtlas pCardDeskTextureAtlas, BitmapTextureAtlas pTrumpfColorTexture, TexturePackTextureRegionLibrary pSpritesheetTexturePackTextureRegionLibrary, TiledTextureRegion pButtonsTextureRegion, Partie pPartie, Font pFontLarge, Font pFontMedium, Font pFontSmall, Handler pSpriteHandler, VertexBufferObjectManager vertexBufferObjectManager) {
		mCtx = pCtx;
		mScene = pScene;
		mPartie = pPartie;
		mCardDeskTexture = pCardDeskTextureAtlas;
		mSpritesheetTexturePackTextureRegionLibrary = pSpritesheetTexturePackTextureRegionLibrary;
		mTrumpfColorTexture = pTrumpfColorTexture;
		mButtonsTextureRegion = pButtonsTextureRegion;
		mTouchTextMap = new HashMap<Integer, TouchText>();
		mVertexBufferObjectManager = vertexBufferObjectManager;
		mFontLarge = pFontLarge;
		mFontMedium = pFontMedium;
		mFontSmall = pFontSmall;
		mSpriteHandler = pSpriteHandler;
		mGameType = pPartie.mGameTyp;
		mMultiplayerType = pPartie.mMultiplayerType;
		mCardSuffix = pPartie.mCardSuffix;
		if (pPartie.mLocalPlayer == -1) {
			mClientPlayer = 0;
		} else {
			mClientPlayer = pPartie.mLocalPlayer;
		}
		mCardColors = pPartie.mCardColors;
		// Any multiplayer type gets an 80%-opaque black strip along the bottom 64 units at z 98,
		// just under the status text at z 99 that showStatus draws at CAMERA_HEIGHT − 64.
		if (mMultiplayerType > 0) {
			Rectangle rect = new Rectangle(CARPET - 400, CAMERA_HEIGHT - 64, 800, 64, mVertexBufferObjectManager);
			rect.setColor(0.0f, 0.0f, 0.0f, 0.8f);
			rect.setZIndex(98);
			rect.setIgnoreUpdate(true);
			mScene.attachChild(rect);
		}
		WindowManager wm = (WindowManager) pCtx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// For example, a display 1920 wide gives 1920 / 768 = 2.5, so a line of base width 4 is
		// drawn 4 × 2.5 × 1.6 = 16 wide.
		mYRatio = (float) display.getWidth() / CAMERA_HEIGHT;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		// Integer.valueOf throws NumberFormatException if the stored preference is not numeric; 0
		// selects drag-and-drop and 1 touch, and setGamePrefs can replace the value later.
		mPlayMode = Integer.valueOf(prefs.getString("cardPlayType", "0"));
		// The order matters: initSprites fills mEntityMap for drawPlayground, and initText must
		// create the Text pool before the name and team labels are written into indices 44–47, 62
		// and 63.
		initSprites();
		drawPlayground();
		initText();
		initPlayerNames();
		showPlayerNames();
		showTeamNames();
	}

	public String[] getCardColors() {
		return mCardColors;
	}

	public String[] getPlayerNames() {
		return mPlayerNames;
	}

	/**
	 * The team strings are rebuilt at once, but seat labels change only on the next
	 * showPlayerNames call.
	 */
	public void setPlayerName(String pName, int pPlayer) {
		mPlayerNames[pPlayer] = (pName);
		setTeamNames();
	}

	/**
	 * Multiplayer type 3 uses fixed computer names; every other type reads the four names from
	 * preferences, with string resources as defaults.
	 */
	private void initPlayerNames() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		if (mMultiplayerType == 3) {
			mPlayerNames[0] = "Comp1";
			mPlayerNames[1] = "Comp2";
			mPlayerNames[2] = "Comp3";
			mPlayerNames[3] = "Comp4";
		} else {
			mPlayerNames[0] = prefs.getString("player1", mCtx.getString(R.string.player1Summary));
			mPlayerNames[1] = prefs.getString("player2", mCtx.getString(R.string.player2Summary));
			mPlayerNames[2] = prefs.getString("player3", mCtx.getString(R.string.player3Summary));
			mPlayerNames[3] = prefs.getString("player4", mCtx.getString(R.string.player4Summary));
		}
		setTeamNames();
	}

	/**
	 * Builds each team label by growing equal-length prefixes of the two partners' names joined by
	 * "+", measuring the rendered width after every step.
	 */
	private void setTeamNames() {
		// Used only to measure widths; it is never attached to the scene.
		Text testText = new Text(0, 0, mFontSmall, "", 20, mVertexBufferObjectManager);
		for (int i = 0; i < 2; i++) {
			String s = "";
			int l;
			if (mPlayerNames[i + 0].length() > mPlayerNames[i + 2].length()) {
				l = mPlayerNames[i + 0].length();
			} else {
				l = mPlayerNames[i + 2].length();
			}
			// For example, with partners "Anna" and "Beat" the loop tries "A+B", "An+Be",
			// "Ann+Bea", "Anna+Beat" and stops early once a try is wider than 240; a shorter name
			// stays whole once its length is passed.
			for (int z = 1; z <= l; z++) {
				if (z <= mPlayerNames[i + 0].length()) {
					s = mPlayerNames[i + 0].substring(0, z) + "+";
				} else {
					s = mPlayerNames[i + 0] + "+";
				}
				if (z <= mPlayerNames[i + 2].length()) {
					s += mPlayerNames[i + 2].substring(0, z);
				} else {
					s += mPlayerNames[i + 2];
				}
				testText.setText(s);
				if (testText.getWidth() > 240) {
					break;
				}
			}
			// The kept string is the try that first crossed the width limit, or the full pair if
			// none did; if both names are empty the loop never runs and the label is "".
			mTeamNames[i + 0] = s;
		}
		// Same construction with a 120-unit limit, giving the short labels that showSpielPanel and
		// showEndPanel put into table cells.
		for (int i = 0; i < 2; i++) {
			String s = "";
			int l;
			if (mPlayerNames[i + 0].length() > mPlayerNames[i + 2].length()) {
				l = mPlayerNames[i + 0].length();
			} else {
				l = mPlayerNames[i + 2].length();
			}
			for (int z = 1; z <= l; z++) {
				if (z <= mPlayerNames[i + 0].length()) {
					s = mPlayerNames[i + 0].substring(0, z) + "+";
				} else {
					s = mPlayerNames[i + 0] + "+";
				}
				if (z <= mPlayerNames[i + 2].length()) {
					s += mPlayerNames[i + 2].substring(0, z);
				} else {
					s += mPlayerNames[i + 2];
				}
				testText.setText(s);
				if (testText.getWidth() > 120) {
					break;
				}
			}
			mTeamNamesShort[i + 0] = s;
		}
	}

	private void addCardStockCard(CardTouchSprite card) {
		mCurrentCardStock.add(card);
	}

	/**
	 * Looks up the sprite by card name; a name missing from the map would add null to the trick.
	 */
	public void addStichCard(String card) {
		CardTouchSprite cardSprite = mCardSpriteMap.get(card);
		mCurrentStich.add(cardSprite);
	}

	public ArrayList<CardTouchSprite> getStich() {
		return mCurrentStich;
	}

	/**
	 * Sends every card on the table off screen toward the trick winner's side, with targets
	 * relative to the local seat.
	 */
	public void removeStichCards(int winner) {
		int typ;
		int relativePlayer = getRelativePlayer(winner);
		int size = mCurrentStich.size();
		for (int i = 0; i < size; i++) {
			// Only the final card uses REMOVE_LAST_STICH_CARD, so the handler gets that message
			// once per trick.
			if (i == size - 1) {
				typ = REMOVE_LAST_STICH_CARD;
			} else {
				typ = REMOVE_STICH_CARD;
			}
			// The head of the list is taken each time because it was removed in the previous pass;
			// after the loop the trick list is empty, even though animated moves finish later.
			CardTouchSprite card = mCurrentStich.get(0);
			mCurrentStich.remove(0);
			// Targets lie past the screen edges, e.g. y 1104 is below the 768-high camera for the
			// bottom seat and -215 is left of the screen for seat 3.
			switch (relativePlayer) {
			case 0:
				moveCard(typ, card.getX(), card.getY(), 640f, 1104f, card);
				break;
			case 1:
				moveCard(typ, card.getX(), card.getY(), 1495f, 384f, card);
				break;
			case 2:
				moveCard(typ, card.getX(), card.getY(), 640f, -336f, card);
				break;
			case 3:
				moveCard(typ, card.getX(), card.getY(), -215f, 384f, card);
				break;
			}
		}
		// Clears the trick-points label, index 48.
		mChangeableText.get(48).setText("");
	}

	/**
	 * Plays the bottom player's card from hand index cardNo to the table; the list update and the
	 * handler message happen in setEndPosition when the move ends.
	 */
	public void moveHumanCard(int cardNo) {
		hideHintButton();
		final CardTouchSprite sprite = mCurrentCardStock.get(cardNo);
		sprite.setRotation(0.0f);
		// The z-index is one more than the number of cards already in the model's trick, so the
		// new card lies on top of them.
		sprite.setZIndex(mPartie.getLastStich().getCardCount() + 1);
		mScene.sortChildren();
		moveCard(MOVE_HUMAN_CARD, sprite.getX() - 107f, sprite.getY() - 168f, 565f, 179.20001f, sprite);
	}

	public boolean isAutoResume() {
		if (mMultiplayerType == 3) {
			return false;
		} else {
			return mAutoResume;
		}
	}

	/**
	 * Flies another seat's card in from beyond the screen edge of its relative seat and turns it
	 * to face that seat.
	 */
	public void moveComputerCard(int player, String card) {
		// Without animation the move is instant, so the calling thread sleeps mSpeedRate × 700 ms
		// first, e.g. 280 ms at rate 0.4, to keep plays apart.
		if (!mAnimation) {
			waiting((long) (mSpeedRate * 700));
		}
		CardTouchSprite cardSprite = mCardSpriteMap.get(card);
		cardSprite.setZIndex(mPartie.getLastStich().getCardCount() + 1);
		mScene.sortChildren();
		float fromX = 0, toX = 0, fromY = 0 , toY = 0, rotate = 0;
		// Each start point lies off screen on the seat's side, and each target sits around the
		// table centre with the card rotated toward that seat.
		switch (getRelativePlayer(player)) {
		case 0:
			rotate = 0.0f;
			fromX = 565f;
			fromY = 1104f;
			toX = 565f;
			toY = 179.20001f;
			break;
		case 1:
			rotate = 270.0f;
			fromX = CAMERA_WIDTH;
			fromY = 128f;
			toX = 624f;
			toY = 120f;
			break;
		case 2:
			rotate = 180.0f;
			fromX = 565f;
			fromY = -336f;
			toX = 565f;
			toY = 62.4f;
			break;
		case 3:
			rotate = 90.0f;
			fromX = 0;
			fromY = 152f;
			toX = 505.59998f;
			toY = 120f;
			break;
		}
		cardSprite.setRotation(rotate);
		cardSprite.setColor(1.0f, 1.0f, 1.0f);
		moveCard(MOVE_COMP_CARD, fromX, fromY, toX, toY, cardSprite);
	}

	/**
	 * Takes back the last card of the current trick, updates the model, and animates the card
	 * either back into the bottom hand or off screen toward its owner.
	 */
	public void undoCard() {
		mChangeableText.get(7).setPosition(-100, -100);
		float fromX = 0, fromY = 0, toX = 0, toY = 0;
		int stichCardIndex = mCurrentStich.size() - 1;
		// The owner is the trick's opening player plus the card's index, wrapped into 0–3, e.g.
		// index 3 with opening player 2 gives seat 1.
		int player = getPlayerFromPos(stichCardIndex, mPartie.getLastStich().getVorhandPlayer(), 0);
		CardTouchSprite cardSprite = mCardSpriteMap.get(mCurrentStich.get(stichCardIndex).getCard());
		// The owner becomes the next player again before the seat number is turned into a relative
		// one.
		mPartie.getLastSpiel().setNextPlayer(player);
		player = getRelativePlayer(player);
		// The bottom seat has no target here because its hand position is worked out below, once
		// the card is back in the hand list.
		switch (player) {
		case 0:
			break;
		case 1:
			fromX = cardSprite.getX();
			fromY = cardSprite.getY();
			toX = 1616f;
			toY = 128f;
			break;
		case 2:
			fromX = cardSprite.getX();
			fromY = cardSprite.getY();
			toX = 565f;
			toY = -336f;
			break;
		case 3:
			fromX = cardSprite.getX();
			fromY = cardSprite.getY();
			toX = -336f;
			toY = 152f;
			break;

		}
		// The model returns the position the card takes again in that player's hand; it drives the
		// gap and target x below.
		int cardPos = mPartie.getLastSpiel().getPlayers().get(player).addCard(mCurrentStich.get(stichCardIndex).getCard());
		mPartie.getLastStich().undoAddCard();
		showStichPointsCounter();
		showTrumpfCounter();
		mCurrentStich.remove(stichCardIndex);
		cardSprite.setColor(1.f, 1.f, 1.f);
		// For the bottom player, the undo button is hidden, the other hand cards spread to open a
		// gap at cardPos, and the card flies into that gap.
		if (player == 0) {
			mButtonSpriteMap.get(ButtonSprite.UNDO_BUTTON).setVisible(false);
			undoReorderCardStock(cardPos);
			// The sprite is appended at the end of the list; setEndPosition later rebuilds the
			// list in model order through resetCardStockPos.
			addCardStockCard(mCardSpriteMap.get(cardSprite.getCard()));
			int space = 80;
			// The size already includes the returned card, e.g. 5 cards give a starting angle of
			// -(4/2) × 15 = -30°.
			int startAngle = (int) (0 - ((((double) (mCurrentCardStock.size()) - 1) / 2) * CARD_ANGLE));
			if (mPlayMode == PLAY_MODE_TOUCH) {
				space = 137;
			}
			int leftPos = (int) (608 - ((((double) mCurrentCardStock.size()) / 2) * space));
			cardSprite.setZIndex(cardPos + 10);
			if (mPlayMode != PLAY_MODE_TOUCH) {
				cardSprite.setRotationCenterY(336);
				cardSprite.setRotation((cardPos * CARD_ANGLE) + startAngle);
			}
			fromX = cardSprite.getX();
			fromY = cardSprite.getY();
			// For example, 5 cards with spacing 80 give leftPos 608 − 2.5 × 80 = 408, so cardPos 2
			// lands at x 568.
			toX = (cardPos * space) + leftPos;
			toY = 512f;
			moveCard(UNDO_HUMAN_CARD, fromX, fromY, toX, toY, cardSprite);
		} else {
			moveCard(UNDO_COMP_CARD, fromX, fromY, toX, toY, cardSprite);
		}
		// Needed because z-indices changed above; AndEngine only redraws in the new order after
		// sortChildren.
		mScene.sortChildren();
	}

	/**
	 * Puts the last finished trick back on the table by replaying each card from its player's
	 * side, but only while no card of a new trick is showing.
	 */
	public void undoLastStich(Stich pStich) {
		if (mCurrentStich.size() == 0) {
			ArrayList<Card> cards = pStich.getCards();
			for(int i=0; i < cards.size(); i++) {
				Card card = cards.get(i);
				int player = getPlayerFromPos(i, pStich.getVorhandPlayer(), 0);
				moveComputerCard(player, card.getCard());
				mCurrentStich.add(mCardSpriteMap.get(card.getCard()));
			}
		}
	}

	/**
	 * Rebuilds the hand list from the model's card order for player 0 and numbers each sprite 0,
	 * 1, 2… so stock positions match list indices again.
	 */
	private void resetCardStockPos() {
		mCurrentCardStock = new ArrayList<CardTouchSprite>();
		ArrayList<String> cs = mPartie.getLastSpiel().getPlayers().get(0).getCardStock();
		int i = 0;
		for (String c : cs) {
			CardTouchSprite cardSprite = mCardSpriteMap.get(c);
			cardSprite.setStockPos(i);
			mCurrentCardStock.add(cardSprite);
			i++;
		}
	}

	/**
	 * Fans the announced weis cards in the middle of the screen above a board, with a caption
	 * line, and remembers each card's place so removeWeisCards can put it back.
	 */
	public void moveWeisCards(Weis weis) {
		ArrayList<Card> weisCards = weis.getWeisCards();
		// The 60° fan is split into n − 1 steps from -30°, e.g. 4 cards give 20° steps: -30, -10,
		// 10, 30.
		float angle = 60f / (float) (weisCards.size() - 1);
		int startAngle = -30;
		// Key 1 is ENTITY_TAFEL_KLEIN, the small board shown behind the cards.
		mEntityMap.get(1).setPosition(224f, 32f);
		Text title = mChangeableText.get(0);
		title.setText(getWeisText(weis, mPlayerNames));
		// The caption is centred horizontally: x = (1280 − width) / 2.
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 64f);
		title.setZIndex(300);
		for (int i = 0; i < weisCards.size(); i++) {
			CardTouchSprite cardSprite = mCardSpriteMap.get(weisCards.get(i).getCard());
			// Saves the sprite's state before it is moved and rotated; removeWeisCards reads the
			// saved X and Y back as the return targets.
			cardSprite.save();
			cardSprite.setRotationCenterY(336);
			cardSprite.setRotation(startAngle + (i * angle));
			cardSprite.setColor(1.f, 1f, 1f);
			cardSprite.setZIndex(i + 300);
			mScene.sortChildren();
			float fromX = cardSprite.getX(), fromY = cardSprite.getY();
			int player = getRelativePlayer(weis.getPlayerNo());
			// Cards of the bottom seat start from where they are in the hand; other seats' cards
			// enter from beyond their screen edge.
			switch (player) {
			case 0:
				break;
			case 1:
				fromX = CAMERA_WIDTH;
				fromY = 128f;
				break;
			case 2:
				fromX = 565f;
				fromY = -336f;
				break;
			case 3:
				fromX = 0;
				fromY = 128f;
				break;
			}
			// Only the last card posts MOVE_LAST_WEIS_CARD, telling the handler the whole weis is
			// on display.
			if (i == weisCards.size() - 1) {
				moveCard(MOVE_LAST_WEIS_CARD, fromX, fromY, 512f, 128f, cardSprite);
			} else {
				moveCard(MOVE_WEIS_CARD, fromX, fromY, 512f, 128f, cardSprite);
			}
		}
	}

	/**
	 * Hides the board and caption and sends each weis card from the fan centre back to the
	 * position saved in moveWeisCards.
	 */
	public void removeWeisCards(Weis weis) {
		ArrayList<Card> weisCards = weis.getWeisCards();
		mEntityMap.get(1).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mChangeableText.get(0).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		for (int i = 0; i < weisCards.size(); i++) {
			CardTouchSprite cardSprite = mCardSpriteMap.get(weisCards.get(i).getCard());
			if (i == weisCards.size() - 1) {
				// REMOVE_WEIS_CARD and REMOVE_LAST_WEIS_CARD both call restore in setEndPosition;
				// only the last one also posts a message.
				moveCard(REMOVE_LAST_WEIS_CARD, 512f, 128f, cardSprite.getXSave(), cardSprite.getYSave(), cardSprite);
			} else {
				moveCard(REMOVE_WEIS_CARD, 512f, 128f, cardSprite.getXSave(), cardSprite.getYSave(), cardSprite);
			}
		}
		mScene.sortChildren();
	}

	/**
	 * Clears the table, then deals the given hand to the bottom row one card at a time in list
	 * order.
	 */
	public void initCardstock(ArrayList<String> cardStock) {

		initPlayground();
		initCardDesk();

		int space = 80;
		// For example, 9 cards start at -(8/2) × 15 = -60°, so card i is turned 15i − 60 degrees.
		int startAngle = (int) (0 - ((((double) (cardStock.size()) - 1) / 2) * CARD_ANGLE));
		if (mPlayMode == PLAY_MODE_TOUCH) {
			space = 137;
		}
		// Centres the row around x 608: 9 cards with spacing 80 give leftPos 248 and targets 248
		// to 888; touch spacing 137 gives int(-8.5) = -8.
		int leftPos = (int) (608 - ((((double) cardStock.size()) / 2) * space));
		for (int i = 0; i < cardStock.size(); i++) {
			CardTouchSprite sprite = mCardSpriteMap.get(cardStock.get(i));
			sprite.setStockPos(i);
			// Later cards get higher z-indices, so each card overlaps the one to its left.
			sprite.setZIndex(i + 10);
			if (mPlayMode != PLAY_MODE_TOUCH) {
				sprite.setRotationCenterY(336);
				sprite.setRotation((i * CARD_ANGLE) + startAngle);
			}
			mScene.sortChildren();
			if (i == cardStock.size() - 1) {
				// The last card posts MOVE_LAST_STOCK_CARD so the handler knows dealing has ended.
				moveCard(MOVE_LAST_STOCK_CARD, sprite.getX(), sprite.getY(), (i * space) + leftPos, 512f, sprite);
			} else {
				moveCard(MOVE_STOCK_CARD, sprite.getX(), sprite.getY(), (i * space) + leftPos, 512f, sprite);
			}
			addCardStockCard(mCardSpriteMap.get(cardStock.get(i)));
			// Sleeps mSpeedRate × 300 ms between cards on the calling thread so the animations
			// start one after another, e.g. 120 ms at rate 0.4.
			this.waiting((long) (mSpeedRate * 300));
		}
	}

	/**
	 * Resets the four seat-name labels to white, undoing the yellow or red marks set by
	 * showTrumpfColor and showCoiffeurAnsagePlayer.
	 */
	private void initPlayground() {
		for (int i = 0; i < 4; i++) {
			mChangeableText.get(44 + i).setColor(Color.WHITE);
		}
	}

	/**
	 * Puts every card back into its neutral state (upright, untinted, at -215, -336, off the
	 * top-left corner) before a new deal.
	 */
	public void initCardDesk() {
		String[] carddesk = Carddesk.CARDDESK;
		for (int i = 0; i < carddesk.length; i++) {
			mCardSpriteMap.get(carddesk[i]).setRotation(0f);
			mCardSpriteMap.get(carddesk[i]).setPosition(-215, -336);
			mCardSpriteMap.get(carddesk[i]).setColor(1.f, 1.f, 1.f);
			mCardSpriteMap.get(carddesk[i]).reset();
		}
	}

	/**
	 * Clears the table for a new game: end panels close, all cards fly to -320, -320, labels reset
	 * by game type, and the hand and trick lists and running counters start over.
	 */
	public void reset() {
		removeEndPanel();
		String[] carddesk = Carddesk.CARDDESK;
		for (int i = 0; i < carddesk.length; i++) {
			CardTouchSprite sprite = mCardSpriteMap.get(carddesk[i]);
			sprite.setColor(1.f, 1.f, 1.f);
			sprite.setRotation(0f);
			if (i == carddesk.length - 1) {
				// Only the final card posts RESET_LAST_STOCK_CARD; the others use MOVE_STOCK_CARD,
				// which posts nothing.
				moveCard(RESET_LAST_STOCK_CARD, sprite.getX(), sprite.getY(), -320, -320, sprite);
			} else {
				moveCard(MOVE_STOCK_CARD, sprite.getX(), sprite.getY(), -320, -320, sprite);
			}
		}
		removeTrumpfColor();
		mChangeableText.get(7).setPosition(-100, -100);
		mChangeableText.get(8).setText("0");
		mChangeableText.get(9).setText("0");
		mChangeableText.get(48).setPosition(-100, -100);
		// Coiffeur uses labels 60–77 as its score grid and clears them; the other layouts keep
		// those labels and only move 60 and 61 off screen.
		if(mGameType == Partie.GAME_TYP_COIFFEUR) {
			for (int i = 60; i <= 77; i++) {
				mChangeableText.get(i).setText("");
			}
		} else {
			mChangeableText.get(60).setPosition(-300, -100);
			mChangeableText.get(61).setPosition(-300, -100);
		}
		if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			mChangeableText.get(62).setPosition(-300, -100);
			mChangeableText.get(63).setPosition(-300, -100);
		}
		// New lists are created rather than cleared.
		mCurrentCardStock = new ArrayList<CardTouchSprite>();
		mCurrentStich = new ArrayList<CardTouchSprite>();
		mCurrentStichPoints = 0;
		mCurrentWeisPoints = 0;
	}

	/**
	 * Hides the trump factor label, all trump icons and the trump counter, and restores the icons'
	 * scale to 1 after the 0.6 used in Coiffeur.
	 */
	public void removeTrumpfColor() {
		Text text = mChangeableText.get(1);
		text.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		for (int i = 0; i < mCardColors.length; i++) {
			TouchSprite sprite = mTrumpfColorRegionMap.get(mCardColors[i]);
			sprite.setScale(1f);
			sprite.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		}
		mChangeableText.get(50).setText("");
	}

	/**
	 * Removes the grey or gold tint that setPossibleCards put on hand cards.
	 */
	public void resetPossibleCards() {
		for (int i = 0; i < mCurrentCardStock.size(); i++) {
			mCurrentCardStock.get(i).setColor(1f, 1f, 1f);
		}
	}

	/**
	 * Blocks whichever thread calls it; an interruption is printed and the wait simply ends early.
	 */
	private void waiting(long time) {
		try {
			Thread.currentThread().sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts a new Timer thread that posts AUTO_CONTINUE after mSpeedRate × pTime ms and
	 * then ends; nothing is scheduled in multiplayer type 3 or without auto-resume.
	 */
	public void autoContinue(long pTime) {
		if (mAutoResume && mMultiplayerType != 3) {
			final Timer myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
					myTimer.cancel();
				}
			}, (long) (mSpeedRate * pTime));
		}
	}

	/**
	 * Runs on the Timer thread; the Handler puts the message on its own thread's queue, and
	 * nothing is sent while the game waits for the client's trump choice.
	 */
	private void TimerMethod() {
		if (mPartie.mGameStatus != Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF) {
			Message msg = mSpriteHandler.obtainMessage(AUTO_CONTINUE);
			mSpriteHandler.sendMessage(msg);
		}
	}

	/**
	 * Closes the gap left by the played card at stock position pos: cards to its left move right
	 * by step and cards to its right move left.
	 */
	public void reorderCardStock(int pos) {
		// Half of the row spacing: 80 / 2 = 40, and 137 / 2 rounds down to 68 in touch mode, so
		// both halves move together and the row stays centred.
		int step = 40;
		if (mPlayMode == PLAY_MODE_TOUCH) {
			step = 68;
		}
		// Uses the hand size after removal, e.g. 8 cards give -(7/2) × 15 = -52° when cast to int.
		int startAngle = (int) (0 - ((((double) (mCurrentCardStock.size()) - 1) / 2) * CARD_ANGLE));
		for (int i = 0; i < mCurrentCardStock.size(); i++) {
			CardTouchSprite cardSprite = mCurrentCardStock.get(i);
			cardSprite.restore();
			float fromXPos = cardSprite.getX();
			float fromYPos = cardSprite.getY();
			// Compares each card's stock position from before the removal, which is only
			// renumbered in the line below.
			if (cardSprite.getStockPos() < pos) {
				moveCard(MOVE_STOCK_CARD, fromXPos, fromYPos, fromXPos + step, fromYPos, cardSprite);
			} else {
				moveCard(MOVE_STOCK_CARD, fromXPos, fromYPos, fromXPos - step, fromYPos, cardSprite);
			}
			if (mPlayMode == PLAY_MODE_DRAG_AND_DROP) {
				cardSprite.setRotation((i * CARD_ANGLE) + startAngle);
			}
			// Restores the rule that stock position equals list index, which setEndPosition relies
			// on for the next removal.
			cardSprite.setStockPos(i);
		}
	}

	/**
	 * Opposite of reorderCardStock: it moves cards left of pPos left and the others right by step,
	 * opening a gap where undoCard inserts the returned card.
	 */
	public void undoReorderCardStock(int pPos) {
		int step = 40;
		if (mPlayMode == PLAY_MODE_TOUCH) {
			step = 68;
		}
		// The current size already counts the returned card, because undoCard appends it before
		// calling this.
		int startAngle = (int) (0 - (((double) (mCurrentCardStock.size()) / 2) * CARD_ANGLE));
		for (int i = 0; i < mCurrentCardStock.size(); i++) {
			CardTouchSprite cardSprite = mCurrentCardStock.get(i);
			float fromXPos = cardSprite.getX();
			float fromYPos = cardSprite.getY();
			if (cardSprite.getStockPos() < pPos) {
				moveCard(MOVE_STOCK_CARD, fromXPos, fromYPos, fromXPos - step, fromYPos, cardSprite);
			} else {
				moveCard(MOVE_STOCK_CARD, fromXPos, fromYPos, fromXPos + step, fromYPos, cardSprite);
			}
			if (mPlayMode == PLAY_MODE_DRAG_AND_DROP) {
				// Cards right of the gap take the angle one slot further along so the fan leaves
				// the gap's angle for the returning card.
				if (cardSprite.getStockPos() < pPos) {
					cardSprite.setRotation((i * CARD_ANGLE) + startAngle);
				} else {
					cardSprite.setRotation(((i + 1) * CARD_ANGLE) + startAngle);
				}
			}
			// Resets z-indices so the hand draws left to right.
			cardSprite.setZIndex(i + 10);
		}
	}

	/**
	 * Runs when a move finishes, or at once when animation is off. It fixes the final position and
	 * performs the follow-up for each move type, posting the type as a Handler message where the
	 * game logic must react.
	 */
	private void setEndPosition(final int typ, final CardTouchSprite sprite, float xPos, float yPos) {
		sprite.setPosition(xPos, yPos);
		switch (typ) {
		// The played card goes into the trick and leaves the hand, highlights and counters
		// refresh, the hand closes up, and the message carries the card's former hand index as
		// "cardNo".
		case MOVE_HUMAN_CARD: {
			Bundle bundle = new Bundle();
			// This must run before the removal below; afterwards the sprite is no longer in the
			// list and the lookup would return -1.
			bundle.putInt("cardNo", getCardstockNumber(sprite));
			addStichCard(sprite.getCard());
			// remove(int) removes by index, so this relies on the stock position matching the list
			// index.
			mCurrentCardStock.remove(sprite.getStockPos());
			showWinnerCard();
			showTrumpfCounter();
			showStichPointsCounter();
			resetPossibleCards();
			reorderCardStock(sprite.getStockPos());
			Message msg = mSpriteHandler.obtainMessage(typ);
			msg.setData(bundle);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		case MOVE_COMP_CARD: {
			showWinnerCard();
			showTrumpfCounter();
			showStichPointsCounter();
			Message msg = mSpriteHandler.obtainMessage(typ);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		// Plain moves (dealing, hand shifts, played-card display) need no follow-up.
		case MOVE_STOCK_CARD:
			break;
		// A returned opponent card is set upright and the handler is asked, through a
		// BUTTON_SPRITE message with the undo button's id, to process the undo again.
		case UNDO_COMP_CARD: {
			sprite.setRotation(0f);
			Message msg = mSpriteHandler.obtainMessage(BUTTON_SPRITE);
			Bundle bundle = new Bundle();
			bundle.putInt("id", ButtonSprite.UNDO_BUTTON);
			msg.setData(bundle);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		// After a returned hand card lands, the hand list is rebuilt in model order before the
		// same undo-button message is posted.
		case UNDO_HUMAN_CARD: {
			resetCardStockPos();
			Message msg = mSpriteHandler.obtainMessage(BUTTON_SPRITE);
			Bundle bundle = new Bundle();
			bundle.putInt("id", ButtonSprite.UNDO_BUTTON);
			msg.setData(bundle);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		case MOVE_LAST_WEIS_CARD: {
			Message msg = mSpriteHandler.obtainMessage(typ);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		// Puts back the rotation and other state saved by moveWeisCards; only the last card also
		// refreshes highlights and notifies the handler.
		case REMOVE_WEIS_CARD:
			sprite.restore();
			break;
		case REMOVE_LAST_WEIS_CARD: {
			sprite.restore();
			mScene.sortChildren();
			showWinnerCard();
			Message msg = mSpriteHandler.obtainMessage(typ);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		// Cards leaving with a trick are set upright again so they are neutral for the next deal;
		// each one posts its own message.
		case REMOVE_STICH_CARD: {
			sprite.setRotation(0f);
			Message msg = mSpriteHandler.obtainMessage(typ);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		case REMOVE_LAST_STICH_CARD: {
			sprite.setRotation(0f);
			Message msg = mSpriteHandler.obtainMessage(typ);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		// Both the end of a deal and the end of a reset tell the handler the batch is complete.
		case RESET_LAST_STOCK_CARD:
		case MOVE_LAST_STOCK_CARD: {
			Message msg = mSpriteHandler.obtainMessage(typ);
			mSpriteHandler.sendMessage(msg);
			break;
		}
		}
	}

	/**
	 * Turns a card's index in the trick into a seat by adding the opening player and wrapping at
	 * 4, then rotating by index; with index 0 the second step adds 4 and takes 4 away again.
	 */
	private int getPlayerFromPos(int cardPos, int vorhandPlayer, int index) {
		int player = cardPos + vorhandPlayer;
		if (player > 3) {
			player -= 4;
		}
		// For example, cardPos 3 and opening player 2 give 5 − 4 = 1, and with index 0 the result
		// stays 1.
		player += 4 - index;
		if (player > 3) {
			player -= 4;
		}
		return player;
	}

	/**
	 * Tints the hand to show playable cards and returns the hand index of the only playable card,
	 * or -1 when none or several are playable.
	 */
	public int setPossibleCards(ArrayList<String> pCardStock, Spiel pSpiel, Stich pStich) {
		int onlyPossibleCard = -1;
		int possibleCardCounter = 0;
 		for (int i = 0; i < mCurrentCardStock.size(); i++) {
			if (!KI.isPossible(pSpiel, mCurrentCardStock.get(i).getCard(), pCardStock, pStich)) {
				// Unplayable cards turn grey only with the valid-cards option on; playable cards
				// that are the highest left in their color turn gold if that option is on.
				if (mShowValidCards) {
					mCurrentCardStock.get(i).setColor(0.58823529f, 0.58823529f, 0.58823529f);
				}
			} else {
				onlyPossibleCard = i;
				possibleCardCounter++;
				if (KI.isHighestColorCard(pSpiel, mCurrentCardStock.get(i).getCard()) && mShowHighestCardDesk) {
					mCurrentCardStock.get(i).setColor(1f, 0.8f, 0f);
				}
			}
 		}
 		// For example, playable cards at 2 and 5 give counter 2, so the hint button appears and -1
 		// is returned; only card 4 playable returns 4 without a hint.
 		if(possibleCardCounter != 1) {
 			showHintButton();
 			onlyPossibleCard = -1;
 		}
		return onlyPossibleCard;
	}

	/**
	 * Greys cards in the trick that are not currently winning and turns the winning card gold when
	 * it is the highest card left in its color, each according to its own option.
	 */
	private void showWinnerCard() {
		int winner = mPartie.getLastStich().getWinner();
		int vorhandPlayer = mPartie.getLastStich().getVorhandPlayer();
		for (int i = 0; i < mPartie.getLastStich().getCardCount(); i++) {
			int player = getPlayerFromPos(i, vorhandPlayer, 0);
			// Greying happens after every play with the best-card option, or only once all four
			// cards lie with the winner-card option; the index check skips model cards that have
			// no sprite in the trick list.
			if (player != winner && i < mCurrentStich.size() && (mShowBestStichCard || (mShowWinnerCard && mCurrentStich.size() == 4))) {
				mCurrentStich.get(i).setColor(0.58823529f, 0.58823529f, 0.58823529f);
			}
			if (player == winner && i < mCurrentStich.size() && (KI.isHighestColorCard(mPartie.getLastSpiel(), mCurrentStich.get(i).getCard()) && mShowHighestCardStich)) {
				mCurrentStich.get(i).setColor(1f, 0.8f, 0f);
			}
		}
	}

	/**
	 * Shown only in STATUS_STICH_END with the option on; it shares position 1072, 3.2 with the
	 * hint button.
	 */
	public void showUndoButton() {
		if (mShowUndo && mPartie.mGameStatus == Partie.STATUS_STICH_END) {
			mButtonSpriteMap.get(ButtonSprite.UNDO_BUTTON).setPosition(1072f, 3.2f);
			mButtonSpriteMap.get(ButtonSprite.UNDO_BUTTON).setVisible(true);
		}
	}

	/**
	 * Buttons are hidden by moving them to -102.4, -102.4 rather than through visibility, except
	 * that undoCard also sets the undo button invisible.
	 */
	public void hideUndoButton() {
		mButtonSpriteMap.get(ButtonSprite.UNDO_BUTTON).setPosition(-102.4f, -102.4f);
	}

	public void showInviteButton() {
		mButtonSpriteMap.get(ButtonSprite.INVITE_BUTTON).setPosition(620.8f, 204.8f);
	}

	public void hideInviteButton() {
		mButtonSpriteMap.get(ButtonSprite.INVITE_BUTTON).setPosition(-102.4f, -102.4f);
	}

	/**
	 * Offered only while fewer than 9 tricks of the current game have been played and the hint
	 * option is on.
	 */
	public void showHintButton() {
		if (mShowHint && mPartie.getLastSpiel().getStichCount() < 9) {
			mButtonSpriteMap.get(ButtonSprite.HINT_BUTTON).setPosition(1072f, 3.2f);
		}
	}

	public void hideHintButton() {
		mButtonSpriteMap.get(ButtonSprite.HINT_BUTTON).setPosition(-102.4f, -102.4f);
	}

	/**
	 * The log button appears only when the option is on and the multiplayer type is 0.
	 */
	public void showLogButton() {
		if (mShowLog && mMultiplayerType == 0) {
			mButtonSpriteMap.get(ButtonSprite.LOG_BUTTON).setPosition(1174.4f, 3.2f);
		}
	}

	public void hideLogButton() {
		mButtonSpriteMap.get(ButtonSprite.LOG_BUTTON).setPosition(-102.4f, -102.4f);
	}

	/**
	 * Writes the next player's name into the status line, centred on CARPET just above the bottom
	 * edge.
	 */
	public void showStatus(int nextPlayer) {
		mStatusText.setText(mCtx.getResources().getString(R.string.next_player) + ": " + mPlayerNames[nextPlayer]);
		mStatusText.setPosition(CARPET - mStatusText.getWidth() / 2, CAMERA_HEIGHT - 64);
	}

	/**
	 * Cuts messages to 50 characters, the capacity mStatusText was created with in initText.
	 */
	public void showStatus(String statusMessage) {
		if (statusMessage.length() >= 50) {
			mStatusText.setText(statusMessage.substring(0, 50));
		} else {
			mStatusText.setText(statusMessage);
		}
		mStatusText.setPosition(CARPET - mStatusText.getWidth() / 2, CAMERA_HEIGHT - 64);
	}
	
	/**
	 * Central path for every card move; whatever follows a move belongs in setEndPosition so that
	 * both animated and instant moves behave the same.
	 */
	public void moveCard(final int typ, final float fromXPos, final float fromYPos, final float toXPos, final float toYPos, final CardTouchSprite sprite) {
		// Without animation the end handling runs synchronously, before moveCard returns.
		if (!this.mAnimation) {
			setEndPosition(typ, sprite, toXPos, toYPos);
		} else {
			PathModifier.Path path = new PathModifier.Path(2).to(fromXPos, fromYPos).to(toXPos, toYPos);
			// The path lasts mSpeedRate seconds and is eased; the call returns at once, and
			// setEndPosition runs later from the engine's update when the path ends.
			PathModifier m = new PathModifier(mSpeedRate, path, null, new PathModifier.IPathModifierListener() {
				public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {
				}

				public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {
				}

				@Override
				public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {

				}

				public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
					setEndPosition(typ, sprite, toXPos, toYPos);
				}
			}, EaseSineInOut.getInstance());
			sprite.registerEntityModifier(new SequenceEntityModifier(m));
		}
	}

	/**
	 * Cuts the card and icon textures into regions and creates every card, trump icon, board and
	 * button entity once, parking them off screen.
	 */
	private void initSprites() {
		// texture row of each card color
		int c[] = new int[4];
		if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
			if (mCardSuffix.equalsIgnoreCase("_f")) {
				c[0] = 0;
				c[1] = 2;
				c[2] = 3;
				c[3] = 1;
			} else {
				c[0] = 3;
				c[1] = 1;
				c[2] = 0;
				c[3] = 2;
			}
		} else {
			c[0] = 0;
			c[1] = 1;
			c[2] = 2;
			c[3] = 3;
		}
		String[] carddesk = Carddesk.CARDDESK;
		// Arrays.sort sorts Carddesk.CARDDESK in place, so the shared array stays sorted for
		// initCardDesk, reset and unloadSprites; card y × 9 + x of the sorted array takes the
		// texture tile at column x and row c[y].
		Arrays.sort(carddesk);
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 9; x++) {
				// Each card tile is 215 × 336, e.g. column 3 in row 1 starts at (645, 336).
				final TextureRegion cardTextureRegion = TextureRegionFactory.extractFromTexture(this.mCardDeskTexture, x * 215, c[y] * 336, 215, 336, false);
				// Cards are attached at -215, -336, wholly off screen, until initCardstock deals
				// them.
				final CardTouchSprite sprite = addCardSprite(cardTextureRegion, CARD_SPRITE, carddesk[y * 9 + x], 0f, -215, -336, 0);
				mCardSpriteMap.put(carddesk[y * 9 + x], sprite);
			}
		}
		// Trump icons are 102 × 102 tiles in one texture row; Coiffeur picks tile columns through
		// c, and the other layouts take tile i for color i.
		if (mGameType == Partie.GAME_TYP_COIFFEUR) {
			if (mCardSuffix.equalsIgnoreCase("_g")) {
				c = new int[8];
				c[0] = 3;
				c[1] = 1;
				c[3] = 2;
				c[4] = 5;
				c[5] = 4;
				c[6] = 8;
				c[7] = 9;
			} else {
				c = new int[8];
				c[1] = 2;
				c[2] = 3;
				c[3] = 1;
				c[4] = 5;
				c[5] = 4;
				c[6] = 8;
				c[7] = 9;
			}
			// The loop covers all mCardColors entries except the last, which gets no icon here.
			for (int i = 0; i < mCardColors.length - 1; i++) {
				final TextureRegion trumpfColorTextureRegion = TextureRegionFactory.extractFromTexture(this.mTrumpfColorTexture, c[i] * 102, 0, 102, 102, false);
				final TouchSprite touchSprite = addTouchSprite(trumpfColorTextureRegion, TRUMPF_COLOR_SPRITE, i, -102, -102);
				mTrumpfColorRegionMap.put(mCardColors[i], touchSprite);
			}
		} else {
			for (int i = 0; i < this.mCardColors.length - 1; i++) {
				final TextureRegion trumpfColorTextureRegion = TextureRegionFactory.extractFromTexture(this.mTrumpfColorTexture, i * 102, 0, 102, 102, false);
				final TouchSprite touchSprite = addTouchSprite(trumpfColorTextureRegion, TRUMPF_COLOR_SPRITE, i, -102, -102);
				mTrumpfColorRegionMap.put(this.mCardColors[i], touchSprite);
			}
		}
		// Column 1020 / 102 = 10 holds the extra icon stored under key "s" with id 8.
		final TextureRegion trumpfColorTextureRegion = TextureRegionFactory.extractFromTexture(this.mTrumpfColorTexture, 1020, 0, 102, 102, false);
		final TouchSprite touchSprite = addTouchSprite(trumpfColorTextureRegion, TRUMPF_COLOR_SPRITE, 8, -102, -102);
		mTrumpfColorRegionMap.put("s", touchSprite);

		// Partie-end board: a scaled sprite plus table lines, parked at -1270, -720 until
		// showEndPanel places it.
		Entity entity = new Entity();
		entity.setZIndex(100);
		entity.setPosition(-1270f, -720f);
		TextureRegion spriteSheetTextureRegion = mSpritesheetTexturePackTextureRegionLibrary.get(1);
		Sprite s = new Sprite(0, 0, spriteSheetTextureRegion, mVertexBufferObjectManager);
		s.setIgnoreUpdate(true);
		entity.attachChild(s);
		if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			s.setSize(852f, 513f);
			for (int i = 0; i < 4; i++) {
				Line l = new Line(20f , i * 70 + 160, 800f, i * 70 + 160, mVertexBufferObjectManager);
				 // Line width grows with mYRatio, e.g. 3 × 2.5 × 1.6 = 12 on a display 1920 wide.
				 l.setLineWidth(3f * mYRatio * SCALE);
				entity.attachChild(l);
			}
			for (int i = 0; i < 2; i++) {
				Line l = new Line(i * 220 + 300f, 120f, i * 220 + 300f, 450f, mVertexBufferObjectManager);
				 l.setLineWidth(3f * mYRatio * SCALE);
				entity.attachChild(l);
			}
		} else {
			for (int i = 0; i < 4; i++) {
				Line l = new Line(50f , i * 100 + 200f, CAMERA_WIDTH - 80f, i * 100 + 200f, mVertexBufferObjectManager);
				 l.setLineWidth(4f * mYRatio * SCALE);
				entity.attachChild(l);
			}
			for (int i = 0; i < 5; i++) {
				Line l = new Line(i * 195 + 225f, 120f, i * 195 + 225f, 565f, mVertexBufferObjectManager);
				l.setLineWidth(4f * mYRatio * SCALE);
				entity.attachChild(l);
			}
		}
		entity.setIgnoreUpdate(true);
		mScene.attachChild(entity);
		mEntityMap.put(ENTITY_TAFEL_PARTIE_ENDE, entity);
		// The small board is a bare Sprite sized 852 × 513 and starts above the screen; many
		// dialogs reuse it as their background.
		spriteSheetTextureRegion = mSpritesheetTexturePackTextureRegionLibrary.get(1);
		s = new Sprite(-852f, -820.8f, spriteSheetTextureRegion, mVertexBufferObjectManager);
		s.setSize(852f, 513f);
		s.setIgnoreUpdate(true);
		mScene.attachChild(s);
		s.setZIndex(100);
		mEntityMap.put(ENTITY_TAFEL_KLEIN, s);

		// Board for entering an announced number: three up and three down arrow buttons with one
		// digit label between each pair.
		entity = new Entity();
		entity.setPosition(-852f, -513f);
		spriteSheetTextureRegion = mSpritesheetTexturePackTextureRegionLibrary.get(1);
		s = new Sprite(0, 0, spriteSheetTextureRegion, mVertexBufferObjectManager);
		s.setSize(852f, 513f);
		entity.attachChild(s);

		// The up arrows reuse the button texture turned 180°; every arrow is registered for touch
		// so its id reaches the handler.
		ButtonSprite bs = new ButtonSprite(248, 112, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.ARROW_UP_1_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
		bs.setRotation(180);
		entity.attachChild(bs);
		mScene.registerTouchArea(bs);
		
		bs = new ButtonSprite(360, 112, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.ARROW_UP_2_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
		bs.setRotation(180);
		entity.attachChild(bs);
		mScene.registerTouchArea(bs);
		
		bs = new ButtonSprite(472, 112, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.ARROW_UP_3_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
		bs.setRotation(180);
		entity.attachChild(bs);
		mScene.registerTouchArea(bs);
		
		bs = new ButtonSprite(240, 272, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.ARROW_DOWN_1_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
		entity.attachChild(bs);
		mScene.registerTouchArea(bs);
		bs = new ButtonSprite(360, 272, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.ARROW_DOWN_2_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
		entity.attachChild(bs);
		mScene.registerTouchArea(bs);
		bs = new ButtonSprite(472, 272, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.ARROW_DOWN_3_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
		entity.attachChild(bs);
		mScene.registerTouchArea(bs);

		// The digit labels are tagged 100, 10 and 1 so showAnsageTafel can find each by its place
		// value.
		Text text = new Text(272, 184, mFontLarge, "0", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
		text.setTag(100);
		entity.attachChild(text);
		Text text1 = new Text(384, 184, mFontLarge, "0", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
		text1.setTag(10);
		entity.attachChild(text1);
		Text text2 = new Text(496, 184, mFontLarge, "0", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
		text2.setTag(1);
		entity.attachChild(text2);
		// The heading is centred within the 852-wide board.
		Text text3 = new Text(0, 0, mFontMedium, mCtx.getResources().getString(R.string.ansage_dialog_title), mVertexBufferObjectManager);
		text3.setPosition((852 - text3.getWidth()) / 2, 15);
		entity.attachChild(text3);
		entity.setZIndex(100);
		entity.setIgnoreUpdate(true);
		mScene.attachChild(entity);
		mEntityMap.put(ANSAGE_TAFEL, entity);

		// Game-end board; Differenzler gets 4 rows 70 apart from y 160 and shorter columns, the
		// others 2 rows 100 apart from y 220.
		spriteSheetTextureRegion = mSpritesheetTexturePackTextureRegionLibrary.get(1);
		final Sprite tafelSprite = new Sprite(0, 0, spriteSheetTextureRegion, mVertexBufferObjectManager);
		tafelSprite.setSize(852f, 513f);

		entity = new Entity();
		entity.setPosition(-840f, -500f);
		entity.attachChild(tafelSprite);
		int count = 2;
		int step = 100;
		int ypos = 200;
		int length = 400;
		int lineWidth = 4;
		if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			count = 4;
			step = 70;
			ypos = 140;
			length = 430;
			lineWidth = 3;
		}
		for (int i = 0; i < count; i++) {
			Line l = new Line(20f, ypos + 20 + i * step, 800f, ypos + 20 + i * step, mVertexBufferObjectManager);
			 l.setLineWidth(lineWidth * mYRatio * SCALE);
			entity.attachChild(l);
		}
		for (int i = 0; i < 4; i++) {
			Line l = new Line(i * 160 + 200f, 120f, i * 160 + 200f, length, mVertexBufferObjectManager);
			 l.setLineWidth(lineWidth * mYRatio * SCALE);
			entity.attachChild(l);
		}
		entity.setZIndex(100);
		entity.setIgnoreUpdate(true);
		mScene.attachChild(entity);
		mEntityMap.put(ENTITY_TAFEL_SPIEL_ENDE, entity);

		// Side score board shown permanently; its content depends on the game type and
		// drawPlayground attaches it.
		spriteSheetTextureRegion = mSpritesheetTexturePackTextureRegionLibrary.get(0);
		s = new Sprite(3.2f, 4.8f, spriteSheetTextureRegion, mVertexBufferObjectManager);
		entity = new Entity();
		entity.setIgnoreUpdate(true);
		// Coiffeur draws eight color icons in rows 51.2 apart, matching the Text rows at i × 51.2
		// + 92.8 that initText creates at x 136 and 232.
		if (mGameType == Partie.GAME_TYP_COIFFEUR) {
			mTrumpfColorRegionMap.get("s").setRotation(90);
			s.setScale(1, 1.2f);
			s.setY(54);
			entity.attachChild(s);
			if (mCardSuffix.equalsIgnoreCase("_g")) {
				c = new int[8];
				c[0] = 3;
				c[1] = 1;
				c[3] = 2;
				c[4] = 5;
				c[5] = 4;
				c[6] = 8;
				c[7] = 9;
			} else {
				c = new int[8];
				c[1] = 2;
				c[2] = 3;
				c[3] = 1;
				c[4] = 5;
				c[5] = 4;
				c[6] = 8;
				c[7] = 9;
			}
			for (int i = 0; i < c.length; i++) {
				TextureRegion trumpfColorTafelTextureRegion = TextureRegionFactory.extractFromTexture(mTrumpfColorTexture, c[i] * 102, 0, 102, 102, false);
				s = new Sprite(40f, 72f + i * 32 * SCALE, trumpfColorTafelTextureRegion, mVertexBufferObjectManager);
				s.setScale(0.6f, 0.6f);
				entity.attachChild(s);
				Line l = new Line(64f, 96f + i * 32 * SCALE, 320f, 96f + i * 32 * SCALE, mVertexBufferObjectManager);
				l.setColor(Color.WHITE);
				 l.setLineWidth(2f * mYRatio * SCALE);
				entity.attachChild(l);
			}
			Line l = new Line(64f, 505.6f, 320f, 505.6f, mVertexBufferObjectManager);
			l.setColor(Color.WHITE);
			 l.setLineWidth(2f * mYRatio * SCALE);
			entity.attachChild(l);
			Line l1 = new Line(128f, 64f, 128f, 560f, mVertexBufferObjectManager);
			l1.setColor(Color.WHITE);
			 l1.setLineWidth(2f * mYRatio * SCALE);
			entity.attachChild(l1);
			Line l2 = new Line(224f, 64f, 224f, 560f, mVertexBufferObjectManager);
			l2.setColor(Color.WHITE);
			 l2.setLineWidth(2f * mYRatio * SCALE);
			entity.attachChild(l2);
		} else if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			entity.attachChild(s);
			Line l = new Line(64, 280, 320, 280, mVertexBufferObjectManager);
			 l.setLineWidth(4f * mYRatio * SCALE);
			l.setAlpha(0.8f);
			entity.attachChild(l);
			Text t = new Text(64, 160, mFontSmall, mCtx.getResources().getString(R.string.ansage), mVertexBufferObjectManager);
			entity.attachChild(t);
			Text t1 = new Text(64, 224, mFontSmall, mCtx.getResources().getString(R.string.points), mVertexBufferObjectManager);
			entity.attachChild(t1);
			Text t2 = new Text(64, 288, mFontSmall, mCtx.getResources().getString(R.string.differenz), mVertexBufferObjectManager);
			entity.attachChild(t2);
			Text t3 = new Text(64, 384, mFontSmall, mCtx.getResources().getString(R.string.total), mVertexBufferObjectManager);
			t3.setColor(Color.YELLOW);
			entity.attachChild(t3);
		} else {
			entity.attachChild(s);
			Line l = new Line(64, 256, 320, 256, mVertexBufferObjectManager);
			 l.setLineWidth(4f * mYRatio * SCALE);
			entity.attachChild(l);
		}
		mEntityMap.put(ENTITY_RESULTATE_TAFEL, entity);

		// The table background is only stored here; drawPlayground attaches it.
		spriteSheetTextureRegion = mSpritesheetTexturePackTextureRegionLibrary.get(2);
		final Sprite banker = new Sprite(380.8f, 4.8f, spriteSheetTextureRegion, mVertexBufferObjectManager);
		entity = new Entity();
		entity.attachChild(banker);
		entity.setIgnoreUpdate(true);
		mEntityMap.put(ENTITY_TEPPICH, entity);

		// Buttons start off screen and are moved in by the show methods; each is kept in
		// mButtonSpriteMap by its id.
		ButtonSprite b = new ButtonSprite(-163.2f, -163.2f, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.UNDO_BUTTON, BUTTON_SPRITE, mSpriteHandler);
		b.setIgnoreUpdate(true);
		mScene.attachChild(b);
		mScene.registerTouchArea(b);
		mButtonSpriteMap.put(ButtonSprite.UNDO_BUTTON, b);
		b = new ButtonSprite(-163.2f, -163.2f, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.HINT_BUTTON, BUTTON_SPRITE, mSpriteHandler);
		b.setIgnoreUpdate(true);
		mScene.attachChild(b);
		mScene.registerTouchArea(b);
		mButtonSpriteMap.put(ButtonSprite.HINT_BUTTON, b);
		b = new ButtonSprite(-163.2f, -163.2f, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.INVITE_BUTTON, BUTTON_SPRITE, mSpriteHandler);
		b.setIgnoreUpdate(true);
		b.setZIndex(2);
		mScene.attachChild(b);
		mScene.registerTouchArea(b);
		mButtonSpriteMap.put(ButtonSprite.INVITE_BUTTON, b);
		b = new ButtonSprite(-163.2f, -163.2f, this.mButtonsTextureRegion.deepCopy(), this.mVertexBufferObjectManager, ButtonSprite.LOG_BUTTON, BUTTON_SPRITE, mSpriteHandler);
		b.setIgnoreUpdate(true);
		mScene.attachChild(b);
		mScene.registerTouchArea(b);
		mButtonSpriteMap.put(ButtonSprite.LOG_BUTTON, b);
	}

	/**
	 * Attaches the table background and the side score board that initSprites created but did not
	 * attach, so it must run after initSprites.
	 */
	private void drawPlayground() {
		Entity entity = mEntityMap.get(ENTITY_TEPPICH);
		entity.setPosition(0, 0.32f);
		entity.setIgnoreUpdate(true);
		mScene.attachChild(entity);
		entity = mEntityMap.get(ENTITY_RESULTATE_TAFEL);
		entity.setPosition(1.6f, 1.6f);
		entity.setIgnoreUpdate(true);
		mScene.attachChild(entity);
	}

	/**
	 * Adds the sprite to the scene; only card sprites are registered as touch areas.
	 */
	public CardTouchSprite addCardSprite(TextureRegion cardTextureRegion, int typ, String pCard, float rotate, int pX, int pY, int pos) {
		final CardTouchSprite cardSprite = new CardTouchSprite(typ, pX, pY, rotate, cardTextureRegion, mVertexBufferObjectManager, pCard, pos, mSpriteHandler, mPlayMode, mPartie, mScene);
		mScene.attachChild(cardSprite);
		if (typ == CARD_SPRITE) {
			mScene.registerTouchArea(cardSprite);
		}
		return cardSprite;
	}

	public TouchSprite addTouchSprite(TextureRegion cardTextureRegion, int typ, int pId, int pX, int pY) {
		final TouchSprite touchSprite = new TouchSprite(typ, pX, pY, cardTextureRegion, mVertexBufferObjectManager, pId, mSpriteHandler);
		touchSprite.setIgnoreUpdate(true);
		mScene.attachChild(touchSprite);
		mScene.registerTouchArea(touchSprite);
		return touchSprite;
	}

	/**
	 * Shows the chosen trump icon and factor for the current game and marks the trump player's
	 * seat name yellow and the others white.
	 */
	public void showTrumpfColor(final String pTrumpfColor, int pTrumpfPlayer, int pTrumpfFactor, int pSchiebePlayer) {
		removeTrumpfColor();
		final TouchSprite cardSprite = mTrumpfColorRegionMap.get(pTrumpfColor);
		cardSprite.setZIndex(1);
		Text text = mChangeableText.get(1);
		text.setText(pTrumpfFactor + "x");
		text.setZIndex(1);
		int tp = getRelativePlayer(pTrumpfPlayer);
		// Seat labels 44–47 are indexed by relative seat, matching showPlayerNames.
		for (int i = 0; i <= 3; i++) {
			if (i == tp) {
				mChangeableText.get(44 + i).setColor(Color.YELLOW);
			} else {
				mChangeableText.get(44 + i).setColor(Color.WHITE);
			}
		}
		// Coiffeur places a small icon at the top of the score board, Differenzler sets it on the
		// side board, and the other games set it beside the row of the trump player's team.
		if (mGameType == Partie.GAME_TYP_COIFFEUR) {
			text.setPosition(208 - text.getWidth() / 2, 1.6f);
			text.setColor(0, 0, 0);
			cardSprite.setPosition(104f, -24f);
			cardSprite.setScale(0.6f);
		} else if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			float toX = 64;
			float toY = 56;
			cardSprite.setPosition(toX, toY);
		} else {
			// Here the absolute seat picks the row: seats 0 and 2 share y 112 and seats 1 and 3 y
			// 320, the same team grouping as setStichPoints.
			float toX = 224, toY = 0;
			switch (pTrumpfPlayer) {
			case 0:
			case 2:
				toY = 112f;
				break;
			case 1:
			case 3:
				toY = 320f;
				break;
			}
			text.setPosition(toX + 51.2f - text.getWidth() / 2, 80+toY);
			cardSprite.setPosition(toX, toY);
			// In the default layout the trump display also sets the arrow toward the player stored
			// as schiebe player.
			showSchieberArrow(pSchiebePlayer);
		}
		mScene.sortChildren();
	}

	/**
	 * Opens the contract choice: the small board, a title, and each color with a positive factor
	 * laid out in two rows with its factor beneath.
	 */
	public void showTrumpfPanel(int[] pColorFactors, final Spiel pSpiel, int pAnsagePlayer) {
		Sprite tafel = (Sprite) mEntityMap.get(ENTITY_TAFEL_KLEIN);
		float toX = 224, toY = 32;
		tafel.setPosition(toX, toY);
		int z = 0;
		for (int i = 0; i < pColorFactors.length; i++) {
			if (pColorFactors[i] > 0) {
				z++;
			}
		}
		String schiebeText = "";
		TouchSprite schiebeArrow = mTrumpfColorRegionMap.get("s");
		// Because && binds tighter than ||, this reads (schiebe player set and not Coiffeur) or
		// (Coiffeur, the next player has shifted, and at least one factor is positive); then the
		// title gets a prefix and no arrow is offered.
		if (pSpiel.getSchiebePlayer() >= 0 && mGameType != Partie.GAME_TYP_COIFFEUR || mGameType == Partie.GAME_TYP_COIFFEUR && pSpiel.getCoiffeurHasGeschoben(pSpiel.getNextPlayer()) && z > 0) {
			if (mGameType == Partie.GAME_TYP_COIFFEUR) {
				schiebeText = mCtx.getResources().getString(R.string.fass) + " - ";
				tafel.setPosition(176f, 32f);
				tafel.setScaleX(0.8f);
			} else {
				schiebeText = mCtx.getResources().getString(R.string.geschoben) + " - ";
			}
		} else {
			// Otherwise the "s" icon is offered as a choice at 608, 400; outside Coiffeur it is
			// set upright first.
			schiebeArrow.setZIndex(200);
			schiebeArrow.setPosition(608f, 400f);
			if (mGameType == Partie.GAME_TYP_COIFFEUR) {
				tafel.setPosition(176, 32);
				tafel.setScaleX(0.8f);
			} else {
				schiebeArrow.setRotation(0f);
			}
		}
		if (mGameType == Partie.GAME_TYP_COIFFEUR && pAnsagePlayer > -1) {
			Text text = mChangeableText.get(1);
			text.setText(mPlayerNames[pAnsagePlayer]);
			text.setZIndex(1);
			text.setPosition(208 - text.getWidth() / 2, 1.6f);
			text.setColor(0, 0, 0);
		}
		Text title = mChangeableText.get(43);
		title.setText(schiebeText + mCtx.getResources().getString(R.string.choose_contract));
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 32);
		// the available colors are laid out in two rows
		int line1Items = z / 2;
		// For example, 5 colors give 2 in the top row and 3 below; top spacing 816 / 3 = 272 puts
		// icons at x 464 and 736, bottom spacing 204 at 396, 600 and 804.
		int line2Items = z - line1Items;
		int off = (int)(816f / (line1Items + 1));
		int a = 0;
		int i = 0;
		// i walks over all colors and skips those with factor 0; the second loop goes on from
		// where the first stopped, so each color appears once.
		while (a < line1Items) {
			if (pColorFactors[i] > 0) {
				a++;
				TouchSprite touchSprite = mTrumpfColorRegionMap.get(mCardColors[i]);
				touchSprite.setPosition(192f + a * off, 112f);
				touchSprite.setZIndex(200);
				Text text = mChangeableText.get(51 + i);
				text.setText(pColorFactors[i] + "x");
				text.setPosition(224f + a * off, 192f);
				text.setZIndex(200);
			}
			i++;
		}
		off = (int)(816f / (line2Items + 1));
		a = 0;
		while (a < line2Items) {
			if (pColorFactors[i] > 0) {
				a++;
				TouchSprite touchSprite = mTrumpfColorRegionMap.get(mCardColors[i]);
				touchSprite.setPosition(192f + a * off, 256f);
				touchSprite.setZIndex(200);
				Text text = mChangeableText.get(51 + i);
				text.setText(pColorFactors[i] + "x");
				text.setPosition(224f + a * off, 336f);
				text.setZIndex(200);
			}
			i++;
		}
		mScene.sortChildren();
	}

	/**
	 * Closes the contract choice: it hides the board, title and factor labels, resets the board's
	 * horizontal scale and each icon, and parks the icons at -102.4, -102.4.
	 */
	public void removeTrumpfPanel() {
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setScaleX(1);
		mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mChangeableText.get(1).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		for (int i = 0; i < mCardColors.length - 1; i++) {
			mTrumpfColorRegionMap.get(mCardColors[i]).reset();
			mTrumpfColorRegionMap.get(mCardColors[i]).setPosition(-102.4f, -102.4f);
			Text text = mChangeableText.get(51 + i);
			text.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		}
		mTrumpfColorRegionMap.get("s").setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
	}

	/**
	 * Shows the per-game summary for team games: title with game number, trump and factor, then
	 * one row per team with tricks, trick points, weis points and total; Coiffeur shows nothing
	 * here.
	 */
	public void showSpielPanel(Counter counter, Spiel spiel) {
		removeTrumpfColor();
		if (mGameType != Partie.GAME_TYP_COIFFEUR) {
			int yPos = 272;
			mEntityMap.get(ENTITY_TAFEL_SPIEL_ENDE).setPosition(224, 32);
			Text title = mChangeableText.get(43);
			title.setText(mCtx.getResources().getString(R.string.spiel) + " " + mPartie.getSpieleCount() + " (" + spiel.getTrumpfText() + ", " + counter.getTrumpfFactor() + "x)");
			title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, yPos - 200);
			for (int i = 0; i < mTeamNames.length; i++) {
				// Team rows use labels 26 + 5i to 30 + 5i at y 272 and 368, below the headers at y
				// 176.
				mChangeableText.get(i * 5 + 26).setPosition(256, yPos + i * 96);
				mChangeableText.get(i * 5 + 26).setText(mTeamNamesShort[i]);
				mChangeableText.get(i * 5 + 27).setText("" + counter.getTeamSpielStiche(i + 1));
				mChangeableText.get(i * 5 + 27).setPosition(448, yPos + i * 96);
				mChangeableText.get(i * 5 + 28).setText("" + counter.getTeamSpielStichPoints(i + 1));
				mChangeableText.get(i * 5 + 28).setPosition(608, yPos + i * 96);
				mChangeableText.get(i * 5 + 29).setText("" + counter.getTeamSpielWeisPoints(i + 1));
				mChangeableText.get(i * 5 + 29).setPosition(768, yPos + i * 96);
				mChangeableText.get(i * 5 + 30).setText("" + counter.getTeamSpielTotalPoints(i + 1));
				mChangeableText.get(i * 5 + 30).setPosition(928, yPos + i * 96);
			}
			// Header 37 is not placed in this table; it is used by the Differenzler and end
			// panels.
			mChangeableText.get(36).setPosition(256, yPos - 96);
			mChangeableText.get(38).setPosition(448, yPos - 96);
			mChangeableText.get(39).setPosition(608, yPos - 96);
			mChangeableText.get(40).setPosition(768, yPos - 96);
			mChangeableText.get(41).setPosition(928, yPos - 96);
		}
	}

	/**
	 * Per-game Differenzler table with one row per player, ordered by rank, with the local
	 * player's row in yellow.
	 */
	public void showDifferenzlerSpielPanel(CounterDifferenzler pCounter, Spiel pSpiel) {
		int yPos = 32;
		mEntityMap.get(ENTITY_TAFEL_SPIEL_ENDE).setPosition(224, 32);
		Text title = mChangeableText.get(43);
		title.setText(mCtx.getResources().getString(R.string.spiel) + " " + mPartie.getSpieleCount());
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, yPos);
		for (int i = 0; i < this.mPlayerNames.length; i++) {
			// Rank 1 maps to the top row: y = 32 + 163.2 + (rank − 1) × 68.8, e.g. rank 3 gives
			// 332.8.
			int pos = pCounter.getRank(i) - 1;
			// Trims the name by growing its prefix until the label is wider than 120; the kept
			// text is the first prefix past that width, or the whole name.
			for (int l = 1; l <= mPlayerNames[i].length(); l++) {
				mChangeableText.get(i * 4 + 10).setText(mPlayerNames[i].substring(0, l));
				if (mChangeableText.get(i * 4 + 10).getWidth() > 120) {
					break;
				}
			}
			mChangeableText.get(i * 4 + 10).setPosition(256, yPos + 163.2f + (pos * 68.8f));
			if(i == mClientPlayer) {
				mChangeableText.get(i * 4 + 10).setColor(Color.YELLOW);
			} else {
				mChangeableText.get(i * 4 + 10).setColor(Color.WHITE);
			}
			mChangeableText.get(i * 4 + 11).setText("" + pCounter.getSpielAnsagePoints(i));
			mChangeableText.get(i * 4 + 11).setPosition(448, yPos + 163.2f + (pos * 68.8f));
			if(i == mClientPlayer) {
				mChangeableText.get(i * 4 + 11).setColor(Color.YELLOW);
			} else {
				mChangeableText.get(i * 4 + 11).setColor(Color.WHITE);
			}
			mChangeableText.get(i * 4 + 12).setText("" + pCounter.getTotalSpielPoints(i));
			mChangeableText.get(i * 4 + 12).setPosition(608, yPos + 163.2f + (pos * 68.8f));
			if(i == mClientPlayer) {
				mChangeableText.get(i * 4 + 12).setColor(Color.YELLOW);
			} else {
				mChangeableText.get(i * 4 + 12).setColor(Color.WHITE);
			}
			mChangeableText.get(i * 4 + 13).setText("" + pCounter.getSpielDifferenzPoints(i));
			mChangeableText.get(i * 4 + 13).setPosition(768, yPos + 163.2f + (pos * 68.8f));
			if(i == mClientPlayer) {
				mChangeableText.get(i * 4 + 13).setColor(Color.YELLOW);
			} else {
				mChangeableText.get(i * 4 + 13).setColor(Color.WHITE);
			}
			mChangeableText.get(i + 64).setText("" + pCounter.getPartieDifferenzPoints(i));
			mChangeableText.get(i + 64).setPosition(928, yPos + 163.2f + (pos * 68.8f));
			if(i == mClientPlayer) {
				mChangeableText.get(i + 64).setColor(Color.YELLOW);
			} else {
				mChangeableText.get(i + 64).setColor(Color.WHITE);
			}
		}
		mChangeableText.get(37).setPosition(256, yPos + 96);
		mChangeableText.get(38).setPosition(448, yPos + 96);
		mChangeableText.get(39).setPosition(608, yPos + 96);
		mChangeableText.get(40).setPosition(768, yPos + 96);
		mChangeableText.get(41).setPosition(928, yPos + 96);
	}

	/**
	 * Opens the announcement board showing pPoints as three digits, with the OK button below.
	 */
	public void showAnsageTafel(int pPoints) {
		Entity tafel = mEntityMap.get(ANSAGE_TAFEL);
		tafel.setPosition(224, 32);
		// Integer division already drops the remainder, e.g. 257 gives 2 hundreds, remainder 57,
		// then 5 tens and 7 units.
		int s = (int) Math.floor(pPoints / 100);
		int i = pPoints - (s * 100);
		((Text) tafel.getChildByTag(100)).setText("" + s);
		s = (int) Math.floor(i / 10);
		((Text) tafel.getChildByTag(10)).setText("" + s);
		s = (int) Math.floor((i - (s * 10)) / 1);
		((Text) tafel.getChildByTag(1)).setText("" + s);
		TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
		touchText.setPosition((CAMERA_WIDTH - touchText.getWidth()) / 2, 432);
	}

	public void removeAnsageTafel() {
		mEntityMap.get(ANSAGE_TAFEL).setPosition(-1000, -1000);
		mTouchTextMap.get(TOUCH_TEXT_OK).setPosition(-64, -64);
	}

	/**
	 * Shows the winning team over the small board; pWinnerTeam counts from 1, and the OK button
	 * appears unless the multiplayer mode is 2.
	 */
	public void showCoiffeurEndPanel(int pWinnerTeam, int pMultiplayerMode) {
		removeTrumpfColor();
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(208f, 32f);
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setScaleX(1f);
		String text = String.format(mCtx.getResources().getString(R.string.winnerDialogTitle), mTeamNames[pWinnerTeam - 1]);
		Text title = mChangeableText.get(43);
		title.setText(text);
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 128);
		if (pMultiplayerMode != 2) {
			TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
			touchText.setPosition((CAMERA_WIDTH - touchText.getWidth()) / 2, 320);
		}
	}

	/**
	 * Confirmation before closing: other panels are cleared first, then saving offers yes, no and
	 * cancel, while ending offers only yes and cancel.
	 */
	public void showClosePanel(boolean isSave) {
		removeTrumpfPanel();
		removeSpielPanel();
		removeEndPanel();
		if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			removeAnsageTafel();
		}
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
		Text title = mChangeableText.get(43);
		if (isSave) { 
			title.setText(mCtx.getResources().getString(R.string.saveGameDialogMessage));
			TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
			touchText.setPosition((320) - touchText.getWidth() / 2, 352);
			TouchText touchText1 = mTouchTextMap.get(TOUCH_TEXT_NO);
			touchText1.setPosition((576) - touchText1.getWidth() / 2, 352);
			TouchText touchText2 = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
			touchText2.setPosition((864) - touchText2.getWidth() / 2, 352);
		} else {
			title.setText(mCtx.getResources().getString(R.string.endGameDialogMessage));
			TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
			touchText.setPosition((520) - touchText.getWidth() / 2, 352);
			TouchText touchText2 = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
			touchText2.setPosition((800) - touchText2.getWidth() / 2, 352);
		}
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 64);
	}

	public void showContinuePanel(int nextPlayer) {
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
		Text title = mChangeableText.get(43);
		title.setText(mCtx.getResources().getString(R.string.continue_game) + "?");
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 80);
		Text title1 = mChangeableText.get(0);
		title1.setText(mCtx.getResources().getString(R.string.next_player) + ": " + mPlayerNames[nextPlayer]);
		title1.setPosition((CAMERA_WIDTH - title1.getWidth()) / 2, 160);
		TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
		touchText.setPosition((520) - touchText.getWidth() / 2, 352);
		TouchText touchText1 = mTouchTextMap.get(TOUCH_TEXT_NO);
		touchText1.setPosition((800) - touchText1.getWidth() / 2, 352);
	}

	public void showInvitePanel(boolean isProtected) {
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
		Text title = mChangeableText.get(43);
		title.setText(mCtx.getResources().getString(R.string.invite_title));
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 80);
		Text title1 = mChangeableText.get(0);
		if(isProtected) {
			title1.setText(mCtx.getResources().getString(R.string.invite_vip_message));
		} else {
			title1.setText(mCtx.getResources().getString(R.string.invite_message));
		}
		title1.setPosition((CAMERA_WIDTH - title1.getWidth()) / 2, 160);
		TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
		touchText.setPosition((520) - touchText.getWidth() / 2, 352);
		TouchText touchText2 = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
		touchText2.setPosition((800) - touchText2.getWidth() / 2, 352);
	}

	public void showSendLogDialog() {
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
		Text title = mChangeableText.get(43);
		title.setText(mCtx.getResources().getString(R.string.send_log_dialog_title));
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 80);
		Text title1 = mChangeableText.get(0);
		title1.setText(mCtx.getResources().getString(R.string.send_log_dialog_message));
		title1.setPosition((CAMERA_WIDTH - title1.getWidth()) / 2, 160);
		TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
		touchText.setPosition((520) - touchText.getWidth() / 2, 352);
		TouchText touchText2 = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
		touchText2.setPosition((800) - touchText2.getWidth() / 2, 352);
	}

	public void showNewGameDialog() {
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
		Text title = mChangeableText.get(43);
		title.setText(mCtx.getResources().getString(R.string.new_game_dialog_title));
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 80);
		Text title1 = mChangeableText.get(0);
		title1.setText(mCtx.getResources().getString(R.string.new_game_dialog_message));
		title1.setPosition((CAMERA_WIDTH - title1.getWidth()) / 2, 160);
		TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
		touchText.setPosition((520) - touchText.getWidth() / 2, 352);
		TouchText touchText1 = mTouchTextMap.get(TOUCH_TEXT_NO);
		touchText1.setPosition((800) - touchText1.getWidth() / 2, 352);
	}

	/**
	 * Final team-game table: winner title, team totals, and per-player tricks, trick points and
	 * weis points, with the winning team, best player and best trick player in yellow.
	 */
	public void showEndPanel(Counter pCcounter, int pWinnerTeam, int pMultiplayerMode, int pMultiplayerType) {
		int yPos = 240;
		mEntityMap.get(ENTITY_TAFEL_PARTIE_ENDE).setPosition(8, 24);
		String text = String.format(mCtx.getResources().getString(R.string.winnerDialogTitle), mTeamNames[pWinnerTeam - 1]);
		Text title = mChangeableText.get(43);
		title.setText(text);
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, 64);
		// Team rows sit at y 240 and 432, and team totals are right-most at x 1024.
		for (int i = 0; i < mTeamNames.length; i++) {
			mChangeableText.get(i * 5 + 26).setPosition(48, yPos + i * 192);
			mChangeableText.get(i * 5 + 26).setText(mTeamNamesShort[i]);
			if (pWinnerTeam == i + 1) {
				mChangeableText.get(i * 5 + 26).setColor(1, 1, 0);
			}
			mChangeableText.get(i * 5 + 30).setText("" + pCcounter.getTeamPartieTotalPoints(i + 1));
			mChangeableText.get(i * 5 + 30).setPosition(1024, yPos + i * 192);
		}
		// Players are listed in the order 0, 2, 1, 3, so partners of the same team sit together.
		int[] sort = new int[4];
		sort[1] = 2;
		sort[2] = 1;
		sort[3] = 3;
		int x = 0;
		for (int i : sort) {
			for (int l = 1; l <= mPlayerNames[i].length(); l++) {
				mChangeableText.get(i * 4 + 10).setText(mPlayerNames[i].substring(0, l));
				if (mChangeableText.get(i * 4 + 10).getWidth() > 120) {
					break;
				}
			}
			// Player rows are 60 × 1.6 = 96 apart: y 240, 336, 432, 528.
			mChangeableText.get(i * 4 + 10).setPosition(256, yPos + (x * 60 * SCALE));
			if (pCcounter.getPartieBestPlayer() == i) {
				mChangeableText.get(i * 4 + 10).setColor(1, 1, 0);
			}
			mChangeableText.get(i * 4 + 11).setText("" + pCcounter.getPartieStiche(i));
			mChangeableText.get(i * 4 + 11).setPosition(448, yPos + (x * 60 * SCALE));
			mChangeableText.get(i * 4 + 12).setText("" + pCcounter.getPartieStichPoints(i));
			mChangeableText.get(i * 4 + 12).setPosition(640, yPos + (x * 60 * SCALE));
			if (pCcounter.getPartieBestStichPlayer() == i) {
				mChangeableText.get(i * 4 + 12).setColor(1, 1, 0);
			}
			mChangeableText.get(i * 4 + 13).setText("" + pCcounter.getPartieWeisPoints(i));
			mChangeableText.get(i * 4 + 13).setPosition(832, yPos + (x * 60 * SCALE));
			x++;
		}
		mChangeableText.get(36).setPosition(48, 144);
		mChangeableText.get(37).setPosition(256, 144);
		mChangeableText.get(38).setPosition(448, 144);
		mChangeableText.get(39).setPosition(640, 144);
		mChangeableText.get(40).setPosition(832, 144);
		mChangeableText.get(41).setPosition(1024, 144);
		// Without multiplayer mode 2 an OK button appears; a continue button is added only when
		// fewer than 9 tricks of the last game are played and the type is not 3.
		if (pMultiplayerMode != 2) {
			TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
			touchText.setPosition(384 - touchText.getWidth() / 2, 624);
			if (mPartie.getLastSpiel().getStichCount() < 9 && pMultiplayerType != 3) {
				TouchText touchText2 = mTouchTextMap.get(TOUCH_TEXT_CONTINUE_GAME);
				touchText2.setPosition(864 - touchText2.getWidth() / 2, 624);
			}
		}
	}

	/**
	 * Final Differenzler table ranking players by difference points, with each player's average
	 * per game and the best player's name in the title.
	 */
	public void showDifferenzlerEndPanel(CounterDifferenzler pCounter, Partie pPartie) {
		int yPos = 32;
		mEntityMap.get(ENTITY_TAFEL_PARTIE_ENDE).setPosition(224, 32);
		Text testText = new Text(0, 0, mFontSmall, "", 20, mVertexBufferObjectManager);
		int l;
		// The title name is trimmed at width 290 on a separate measuring label, whose text is then
		// put into the title format.
		for (l = 1; l <= mPlayerNames[pCounter.getBestPlayer()].length(); l++) {
			testText.setText(mPlayerNames[pCounter.getBestPlayer()].substring(0, l));
			if (testText.getWidth() > 290) {
				break;
			}
		}
		String text = String.format(mCtx.getResources().getString(R.string.winnerDialogTitleDifferenzler), testText.getText());
		Text title = mChangeableText.get(43);
		title.setText(text);
		title.setPosition((CAMERA_WIDTH - title.getWidth()) / 2, yPos);
		for (int i = 0; i < this.mPlayerNames.length; i++) {
			for (l = 1; l <= mPlayerNames[i].length(); l++) {
				mChangeableText.get(i * 4 + 10).setText(mPlayerNames[i].substring(0, l));
				if (mChangeableText.get(i * 4 + 10).getWidth() > 200) {
					break;
				}
			}
			int pos = pCounter.getRank(i) - 1;
			mChangeableText.get(i * 4 + 10).setPosition(256, yPos + 163.2f + (pos * 68.8f));
			mChangeableText.get(i * 4 + 13).setText("" + pCounter.getPartieDifferenzPoints(i));
			mChangeableText.get(i * 4 + 13).setPosition(560, yPos + 163.2f + (pos * 68.8f));
			// Integer average over mPartie.mEndSpiele games, e.g. 45 over 4 games shows 11.
			mChangeableText.get(i + 64).setText("" + (pCounter.getPartieDifferenzPoints(i) / mPartie.mEndSpiele));
			mChangeableText.get(i + 64).setPosition(768, yPos + 163.2f + (pos * 68.8f));
			if(mClientPlayer == i) {
				mChangeableText.get(i * 4 + 10).setColor(Color.YELLOW);
				mChangeableText.get(i * 4 + 13).setColor(Color.YELLOW);
				mChangeableText.get(i + 64).setColor(Color.YELLOW);
			} else {
				mChangeableText.get(i * 4 + 10).setColor(Color.WHITE);
				mChangeableText.get(i * 4 + 13).setColor(Color.WHITE);
				mChangeableText.get(i + 64).setColor(Color.WHITE);
			}

		}
		mChangeableText.get(37).setPosition(256, yPos + 96);
		mChangeableText.get(40).setPosition(560, yPos + 96);
		mChangeableText.get(36).setPosition(768, yPos + 96);
	}

	/**
	 * Hides the game summary board, the title and table labels 10–42, plus the Differenzler
	 * columns 64–67, then posts REMOVE_SPIEL_PANEL so the handler can continue.
	 */
	public void removeSpielPanel() {
		mEntityMap.get(ENTITY_TAFEL_SPIEL_ENDE).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		for (int i = 10; i < 43; i++) {
			mChangeableText.get(i).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		}
		if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			mChangeableText.get(64).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
			mChangeableText.get(65).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
			mChangeableText.get(66).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
			mChangeableText.get(67).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		}
		Message msg = mSpriteHandler.obtainMessage(REMOVE_SPIEL_PANEL);
		Bundle bundle = new Bundle();
		msg.setData(bundle);
		mSpriteHandler.sendMessage(msg);
	}

	/**
	 * Hides both end boards, title, table labels and end buttons, and sets labels 10–42 back to
	 * white so earlier yellow marks do not carry over.
	 */
	public void removeEndPanel() {
		mEntityMap.get(ENTITY_TAFEL_PARTIE_ENDE).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		for (int i = 10; i < 43; i++) {
			mChangeableText.get(i).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
			mChangeableText.get(i).setColor(Color.WHITE);
		}
		if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			for (int i = 64; i < 68; i++) {
				mChangeableText.get(i).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
			}
		}
		TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
		touchText.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		TouchText touchText1 = mTouchTextMap.get(TOUCH_TEXT_CONTINUE_GAME);
		touchText1.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
	}

	/**
	 * Closes any dialog built on the small board and resets its horizontal scale, which
	 * showTrumpfPanel may have changed.
	 */
	public void removeStandardDialog() {
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mEntityMap.get(ENTITY_TAFEL_KLEIN).setScaleX(1f);
		mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mChangeableText.get(0).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mTouchTextMap.get(TOUCH_TEXT_YES).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mTouchTextMap.get(TOUCH_TEXT_NO).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mTouchTextMap.get(TOUCH_TEXT_CANCEL).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
		mTouchTextMap.get(TOUCH_TEXT_OK).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
	}

	/**
	 * Puts the "s" arrow near the table centre (640, 336) on the side of the relative seat and
	 * turns it by seat × -90°, e.g. seat 1 faces -90°.
	 */
	public void showSchieberArrow(int schiebePlayer) {
		float xPos = -200f, yPos = -200f, middleX = CAMERA_WIDTH / 2, middleY = 336f;
		int relativePlayer = getRelativePlayer(schiebePlayer);
		switch (relativePlayer) {
		case 0:
			xPos = middleX + 168;
			yPos = middleY + 80;
			break;
		case 1:
			xPos = middleX + 160;
			yPos = middleY - 288;
			break;
		case 2:
			xPos = middleX - 192;
			yPos = middleY - 272;
			break;
		case 3:
			xPos = middleX - 192;
			yPos = middleY + 80;
			break;
		}
		TouchSprite trumpfSprite = mTrumpfColorRegionMap.get("s");
		trumpfSprite.setRotation(relativePlayer * -90);
		trumpfSprite.setPosition(xPos, yPos);
		trumpfSprite.setZIndex(1);
		mScene.sortChildren();
	}

	/**
	 * Marks the announcing player's seat name red; a negative player changes nothing.
	 */
	public void showCoiffeurAnsagePlayer(final int pAnsagePlayer) {
		if (pAnsagePlayer > -1) {
			int ansagePlayer = getRelativePlayer(pAnsagePlayer);
			for (int i = 0; i <= 3; i++) {
				if (i == ansagePlayer) {
					mChangeableText.get(44 + i).setColor(Color.RED);
				}
			}
		}
	}

	/**
	 * Lifts the hinted card 48 units and holds it for one second by sleeping the calling thread,
	 * then puts back its saved state.
	 */
	public void showHintCard(Card card) {
		CardTouchSprite cardSprite = mCardSpriteMap.get(card.getCard());
		cardSprite.save();
		cardSprite.setZIndex(100);
		cardSprite.setRotation(0f);
		cardSprite.setPosition(cardSprite.getX(), cardSprite.getY() - 48f);
		mScene.sortChildren();
		waiting(1000);
		cardSprite.restore();
		mScene.sortChildren();
		
	}

	/**
	 * Writes all four names at their relative seats: bottom and top horizontal, right turned 90°
	 * and left 270°, each centred on its anchor point.
	 */
	public void showPlayerNames() {
		if (mGameType == Partie.GAME_TYP_COIFFEUR) {
			// Coiffeur also shows the partners' initials over the two score columns; substring(0,
			// 1) throws on an empty name.
			mCoiffeurTeamName1.setText(mPlayerNames[0].substring(0, 1) + "+" + mPlayerNames[2].substring(0, 1));
			mCoiffeurTeamName1.setPosition(136, 48);
			mCoiffeurTeamName2.setText(mPlayerNames[1].substring(0, 1) + "+" + mPlayerNames[3].substring(0, 1));
			mCoiffeurTeamName2.setPosition(232, 48);
		}
		for (int i = 0; i < 4; i++) {
			int player = getRelativePlayer(i);
			String pn = mPlayerNames[i];
			// In multiplayer type 3 the name of seat 0 is shown between asterisks.
			if (i == 0 && mMultiplayerType == 3) {
				pn = "*" + pn + "*";
			}
			switch (player) {
			case 0:
				Text text = mChangeableText.get(44);
				text.setText(pn);
				text.setPosition(672f - text.getWidth() / 2, 515.2f);
				break;
			case 1:
				Text text1 = mChangeableText.get(45);
				text1.setText(pn);
				text1.setPosition(934.4f - text1.getWidth() / 2, 256f);
				text1.setRotation(90f);
				break;
			case 2:
				Text text2 = mChangeableText.get(46);
				text2.setText(pn);
				text2.setPosition(672f - text2.getWidth() / 2, 8f);
				break;
			case 3:
				Text text3 = mChangeableText.get(47);
				text3.setText(pn);
				text3.setPosition(409.6f - text3.getWidth() / 2, 256f);
				text3.setRotation(270f);
				break;
			}
		}
		mScene.sortChildren();
	}

	/**
	 * Writes the two team names into labels 62 and 63 and places the team score labels 8 and 9;
	 * Coiffeur and Differenzler skip this.
	 */
	public void showTeamNames() {
		if (mGameType != Partie.GAME_TYP_COIFFEUR && mGameType != Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			mChangeableText.get(62).setText(mTeamNames[0]);
			mChangeableText.get(63).setText(mTeamNames[1]);
			mChangeableText.get(8).setPosition(72 - 8, 168 - 72);
			mChangeableText.get(9).setPosition(72 - 8, 380 - 76);
		}
	}

	/**
	 * Shows the target points above the side board; Differenzler shows "game n / points" instead,
	 * and Coiffeur shows nothing.
	 */
	public void showEndPoints(int points) {
		if (mGameType != Partie.GAME_TYP_COIFFEUR) {
			Text text = mChangeableText.get(49);
			text.setPosition(192 - text.getWidth() / 2, 0);
			text.setColor(0, 0, 0);
			if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
				text.setText(mCtx.getResources().getString(R.string.spiel) + " " + mPartie.getSpieleCount() + " / " + points);
			} else {
				text.setText("" + points);
			}
			text.setPosition(192 - text.getWidth() / 2, 0);
			text.setColor(0, 0, 0);
		}
	}

	/**
	 * The room label sits lower on the Coiffeur board (y 568) than on the others (y 472), centred
	 * on x 192.
	 */
	public void showRoomName(String roomName) {
		mRoomName.setText(mCtx.getString(R.string.room) + ": " + roomName);
		mRoomName.setColor(0, 0, 0);
		if(mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
			mRoomName.setPosition(192 - mRoomName.getWidth() / 2, 568);
		} else {
			mRoomName.setPosition(192 - mRoomName.getWidth() / 2, 472);
		}
	}

	/**
	 * Shows how many trump cards are still out, 9 minus the count the game has recorded, next to
	 * the trump icon.
	 */
	public void showTrumpfCounter() {
		if (mShowTrumpfCounter) {
			int trumpfCount = 9 - mPartie.getLastSpiel().getTrumpfCounter();
			String trumpfColor = mPartie.getLastSpiel().getTrumpfColor().substring(0, 1);
			Text text = mChangeableText.get(50);
			// The label is emptied before its width is measured, so xPos is worked out from an
			// empty label.
			text.setText("");
			float yPos = 4f;
			float xPos = 264 - text.getWidth() / 2;
			if (mGameType != Partie.GAME_TYP_COIFFEUR) {
				if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
					xPos = 104 - text.getWidth() / 2;
					yPos = 72f;
				} else {
					switch (mPartie.getLastSpiel().getTrumpfPlayer()) {
					case 0:
					case 2:
						yPos = 131.2f;
						break;
					case 1:
					case 3:
						yPos = 212 * SCALE;
						break;
					}
				}
			}
			// Colors starting with "u" or "o" show no count and the label stays empty; Coiffeur
			// writes the count in brackets.
			if (!trumpfColor.equalsIgnoreCase("u") && !trumpfColor.equalsIgnoreCase("o")) {
				if (mGameType != Partie.GAME_TYP_COIFFEUR) {
					text.setText("" + trumpfCount);
				} else {
					text.setText("(" + trumpfCount + ")");
				}
			}
			text.setPosition(xPos, yPos);
		}
	}

	/**
	 * Shows the current trick's points in label 48, or nothing while the total is 0.
	 */
	public void showStichPointsCounter() {
		if (mShowStichPoints) {
			int stichPoints = mPartie.getLastStich().getPoints();
			if (stichPoints > 0) {
				mChangeableText.get(48).setText("" + stichPoints);
			} else {
				mChangeableText.get(48).setText("");
			}
		}
	}

	/**
	 * Lays all cards played so far on the small board, sorted by name, with one row per leading
	 * letter, 80 apart across and 128 down.
	 */
	public void showPlayedCards() {
		float xPos = 512, yPos = 32;
		String currentColor = "";
		ArrayList<String> playedCards = mPartie.getLastSpiel().getPlayedCards();
		mEntityMap.get(1).setPosition(224, 32);
		// Collections.sort sorts the list getPlayedCards returned, in place.
		Collections.sort(playedCards);
		for (String card : playedCards) {
			// Each color starts a row of its own, the first one at the top.
			if (!currentColor.equalsIgnoreCase(card.substring(0, 1))) {
				// A new letter starts a new row, except for the very first card.
				if (!currentColor.equalsIgnoreCase("")) {
					xPos = 512;
					yPos += 128;
				}
				currentColor = card.substring(0, 1);
			}
			CardTouchSprite cardSprite = mCardSpriteMap.get(card);
			moveCard(MOVE_STOCK_CARD, cardSprite.getX(), cardSprite.getY(), xPos, yPos, cardSprite);
			xPos += 80;
		}
	}

	/**
	 * Creates every Text in the order that fixes the mChangeableText indices; inserting or
	 * removing an entry shifts every index used elsewhere.
	 */
	private void initText() {
		Text text = new Text(-300, -300, mFontSmall, "", 80, mVertexBufferObjectManager);
		text.setIgnoreUpdate(true);
		mScene.attachChild(text);
		text.setZIndex(300);
		mChangeableText.add(text);
		for (int i = 0; i < 6; i++) {
			// Indices 1–6, each up to 12 characters; index 1 holds the trump factor or the
			// Coiffeur announcer's name.
			Text text1 = new Text(-160, -160, mFontSmall, "", 12, mVertexBufferObjectManager);
			text1.setIgnoreUpdate(true);
			mScene.attachChild(text1);
			text1.setZIndex(300);
			mChangeableText.add(text1);
		}
		// Labels 7, 8 and 9 start with placeholder text such as "000000", which sets how much they
		// can hold without a separate capacity argument.
		Text text1 = new Text(-160, -160, mFontSmall, "000000", mVertexBufferObjectManager);
		text1.setIgnoreUpdate(true);
		mScene.attachChild(text1);
		mChangeableText.add(text1);
		Text text2 = new Text(-160, 160, mFontSmall, "0     ", mVertexBufferObjectManager);
		text2.setIgnoreUpdate(true);
		mScene.attachChild(text2);
		mChangeableText.add(text2);
		Text text3 = new Text(-160, -160, mFontSmall, "0     ", mVertexBufferObjectManager);
		text3.setIgnoreUpdate(true);
		mScene.attachChild(text3);
		mChangeableText.add(text3);
		// Per-player cells 10 + 4i to 13 + 4i for name, tricks or announcement, points and
		// difference.
		for (int i = 0; i < mPlayerNames.length; i++) {
			Text text4 = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
			text4.setIgnoreUpdate(true);
			mScene.attachChild(text4);
			text4.setZIndex(300);
			mChangeableText.add(text4);
			Text text5 = new Text(-160, -160, mFontSmall, "000", mVertexBufferObjectManager);
			text5.setIgnoreUpdate(true);
			mScene.attachChild(text5);
			text5.setZIndex(300);
			mChangeableText.add(text5);
			Text text6 = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
			text6.setIgnoreUpdate(true);
			mScene.attachChild(text6);
			text6.setZIndex(300);
			mChangeableText.add(text6);
			Text text7 = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
			text7.setIgnoreUpdate(true);
			mScene.attachChild(text7);
			text7.setZIndex(300);
			mChangeableText.add(text7);
		}
		// Per-team cells 26 + 5i to 30 + 5i for name, tricks, trick points, weis points and total.
		for (int i = 0; i < mTeamNames.length; i++) {
			Text text4 = new Text(-160, -160, mFontSmall, "", 16, mVertexBufferObjectManager);
			text4.setIgnoreUpdate(true);
			mScene.attachChild(text4);
			text4.setZIndex(300);
			mChangeableText.add(text4);
			Text text5 = new Text(-160, -160, mFontSmall, "000", mVertexBufferObjectManager);
			text5.setIgnoreUpdate(true);
			mScene.attachChild(text5);
			text5.setZIndex(300);
			mChangeableText.add(text5);
			Text text6 = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
			text6.setIgnoreUpdate(true);
			mScene.attachChild(text6);
			text6.setZIndex(300);
			mChangeableText.add(text6);
			Text text7 = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
			text7.setIgnoreUpdate(true);
			mScene.attachChild(text7);
			text7.setZIndex(300);
			mChangeableText.add(text7);
			Text text8 = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
			text8.setIgnoreUpdate(true);
			mScene.attachChild(text8);
			text8.setZIndex(300);
			mChangeableText.add(text8);
		}
		// The headers fill indices from 36; the fixed indices used later (42 and 43 onward) hold
		// only if the array has six entries.
		if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			STICH_TABLE_TITLE = mCtx.getResources().getStringArray(R.array.stichTableTitleDifferenzler);
		} else {
			STICH_TABLE_TITLE = mCtx.getResources().getStringArray(R.array.stichTableTitle);
		}
		for (int i = 0; i < STICH_TABLE_TITLE.length; i++) {
			Text text4 = new Text(-160, -160, mFontSmall, STICH_TABLE_TITLE[i].toString(), mVertexBufferObjectManager);
			text4.setIgnoreUpdate(true);
			mScene.attachChild(text4);
			text4.setZIndex(300);
			mChangeableText.add(text4);
		}
		// Dialog buttons are kept in mTouchTextMap, not in the indexed list, so they do not shift
		// its indices.
		TouchText touchText = new TouchText(TOUCH_TEXT, TOUCH_TEXT_OK, mSpriteHandler, -500, -500, mFontMedium, mCtx.getString(R.string.okButton), HorizontalAlign.CENTER, mVertexBufferObjectManager);
		touchText.setIgnoreUpdate(true);
		mScene.attachChild(touchText);
		mScene.registerTouchArea(touchText);
		touchText.setZIndex(300);
		mTouchTextMap.put(TOUCH_TEXT_OK, touchText);
		TouchText touchText1 = new TouchText(TOUCH_TEXT, TOUCH_TEXT_CONTINUE_GAME, mSpriteHandler, -500, -500, mFontMedium, mCtx.getString(R.string.continueButton), HorizontalAlign.CENTER, mVertexBufferObjectManager);
		touchText1.setIgnoreUpdate(true);
		mScene.attachChild(touchText1);
		mScene.registerTouchArea(touchText1);
		touchText1.setZIndex(300);
		mTouchTextMap.put(TOUCH_TEXT_CONTINUE_GAME, touchText1);
		// Index 42 (weis points) and 43 (panel title, up to 50 characters).
		Text text4 = new Text(-160, -160, mFontSmall, "000000", mVertexBufferObjectManager);
		text4.setIgnoreUpdate(true);
		mScene.attachChild(text4);
		mChangeableText.add(text4);
		Text text5 = new Text(-800, -800, mFontMedium, "", 50, mVertexBufferObjectManager);
		text5.setZIndex(300);
		text5.setIgnoreUpdate(true);
		mScene.attachChild(text5);
		mChangeableText.add(text5);
		// Indices 44–47, one seat-name label per relative seat, at z 0.
		for (int i = 0; i < mPlayerNames.length; i++) {
			Text text6 = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
			text6.setZIndex(0);
			text6.setIgnoreUpdate(true);
			mScene.attachChild(text6);
			mChangeableText.add(text6);
		}
		// Index 48, green trick-points label at 784, 128, then index 49 for end points and index
		// 50 for the trump counter, black in Coiffeur.
		Text text6 = new Text(784, 128, mFontSmall, "", 10, mVertexBufferObjectManager);
		text6.setColor(Color.GREEN);
		text6.setIgnoreUpdate(true);
		mScene.attachChild(text6);
		mChangeableText.add(text6);
		Text text7 = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
		text7.setIgnoreUpdate(true);
		mScene.attachChild(text7);
		mChangeableText.add(text7);
		Text text8 = new Text(-160, -160, mFontSmall, "", 10, mVertexBufferObjectManager);
		text8.setZIndex(2);
		if(mGameType == Partie.GAME_TYP_COIFFEUR) {
			text8.setColor(Color.BLACK);
		}
		text8.setIgnoreUpdate(true);
		mScene.attachChild(text8);
		mChangeableText.add(text8);
		TouchText touchText2 = new TouchText(TOUCH_TEXT, TOUCH_TEXT_YES, mSpriteHandler, -500, -500, mFontMedium, mCtx.getString(R.string.yesButton), HorizontalAlign.CENTER, mVertexBufferObjectManager);
		touchText2.setIgnoreUpdate(true);
		mScene.attachChild(touchText2);
		mScene.registerTouchArea(touchText2);
		touchText2.setZIndex(300);
		mTouchTextMap.put(TOUCH_TEXT_YES, touchText2);
		TouchText touchText3 = new TouchText(TOUCH_TEXT, TOUCH_TEXT_NO, mSpriteHandler, -500, -500, mFontMedium, mCtx.getString(R.string.noButton), HorizontalAlign.CENTER, mVertexBufferObjectManager);
		touchText3.setIgnoreUpdate(true);
		mScene.attachChild(touchText3);
		mScene.registerTouchArea(touchText3);
		touchText3.setZIndex(300);
		mTouchTextMap.put(TOUCH_TEXT_NO, touchText3);
		TouchText touchText4 = new TouchText(TOUCH_TEXT, TOUCH_TEXT_CANCEL, mSpriteHandler, -500, -500, mFontMedium, mCtx.getString(R.string.cancelButton), HorizontalAlign.CENTER, mVertexBufferObjectManager);
		touchText4.setIgnoreUpdate(true);
		mScene.attachChild(touchText4);
		mScene.registerTouchArea(touchText4);
		touchText4.setZIndex(300);
		mTouchTextMap.put(TOUCH_TEXT_CANCEL, touchText4);
		// Indices 51–58 hold the contract factors in showTrumpfPanel, then index 59 holds the
		// counter title.
		for (int i = 0; i < 8; i++) {
			Text text9 = new Text(-160, -160, mFontSmall, "  ", mVertexBufferObjectManager);
			text9.setIgnoreUpdate(true);
			mScene.attachChild(text9);
			text9.setZIndex(300);
			mChangeableText.add(text9);
		}
		Text text9 = new Text(-160, -160, mFontSmall, mCtx.getString(R.string.spielPointsCounterTitle), mVertexBufferObjectManager);
		text9.setIgnoreUpdate(true);
		mScene.attachChild(text9);
		mChangeableText.add(text9);
		// Coiffeur: indices 60–68 and 69–77, two columns of nine rows, the ninth row (68 and 77)
		// holding each team's total.
		if (mGameType == Partie.GAME_TYP_COIFFEUR) {
			for (int i = 0; i < 9; i++) {
				Text text10 = new Text(136, i * 51.2f + 92.8f, mFontSmall, "", 3, mVertexBufferObjectManager);
				text10.setZIndex(0);
				text10.setIgnoreUpdate(true);
				mScene.attachChild(text10);
				mChangeableText.add(text10);
			}
			for (int i = 0; i < 9; i++) {
				Text text10 = new Text(232, i * 51.2f + 92.8f, mFontSmall, "", 3, mVertexBufferObjectManager);
				text10.setIgnoreUpdate(true);
				mScene.attachChild(text10);
				text10.setZIndex(0);
				mChangeableText.add(text10);
			}
		} else if(mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			Text text10 = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
			text10.setZIndex(0);
			text10.setIgnoreUpdate(true);
			mScene.attachChild(text10);
			mChangeableText.add(text10);
			Text text11 = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
			text11.setZIndex(0);
			text11.setIgnoreUpdate(true);
			mScene.attachChild(text11);
			mChangeableText.add(text11);
			Text text12 = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
			text12.setZIndex(0);
			text12.setIgnoreUpdate(true);
			mScene.attachChild(text12);
			mChangeableText.add(text12);
			Text text13 = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
			text13.setZIndex(0);
			text13.setIgnoreUpdate(true);
			mScene.attachChild(text13);
			mChangeableText.add(text13);
			for (int i = 0; i < this.mPlayerNames.length; i++) {
				Text text14 = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
				text14.setIgnoreUpdate(true);
				mScene.attachChild(text14);
				text14.setZIndex(300);
				mChangeableText.add(text14);
			}
		} else {
			Text text10 = new Text(-160, -160, mFontSmall, "", 50, mVertexBufferObjectManager);
			text10.setZIndex(99);
			text10.setIgnoreUpdate(true);
			mScene.attachChild(text10);
			mChangeableText.add(text10);
			Text text11 = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
			text11.setZIndex(0);
			text11.setIgnoreUpdate(true);
			mScene.attachChild(text11);
			mChangeableText.add(text11);
			Text text12 = new Text(64, 48, mFontSmall, "", 20, mVertexBufferObjectManager);
			text12.setZIndex(0);
			text12.setIgnoreUpdate(true);
			mScene.attachChild(text12);
			mChangeableText.add(text12);
			Text text13 = new Text(64, 256, mFontSmall, "", 20, mVertexBufferObjectManager);
			text13.setZIndex(0);
			text13.setIgnoreUpdate(true);
			mScene.attachChild(text13);
			mChangeableText.add(text13);
		}
		mStatusText = new Text(-160, -160, mFontSmall, "", 50, mVertexBufferObjectManager);
		mStatusText.setZIndex(99);
		mStatusText.setIgnoreUpdate(true);
		mScene.attachChild(mStatusText);
		mRoomName = new Text(-160, -160, mFontSmall, "", 16, mVertexBufferObjectManager);
		mRoomName.setZIndex(0);
		mRoomName.setIgnoreUpdate(true);
		mScene.attachChild(mRoomName);
		mCoiffeurTeamName1 = new Text(-160, -160, mFontSmall, "", 3, mVertexBufferObjectManager);
		mCoiffeurTeamName1.setZIndex(0);
		mCoiffeurTeamName1.setIgnoreUpdate(true);
		mScene.attachChild(mCoiffeurTeamName1);
		mCoiffeurTeamName2 = new Text(-160, -160, mFontSmall, "", 3, mVertexBufferObjectManager);
		mCoiffeurTeamName2.setZIndex(0);
		mCoiffeurTeamName2.setIgnoreUpdate(true);
		mScene.attachChild(mCoiffeurTeamName2);
	}

	/**
	 * Adds pStichPoints to the running total and shows it as "+n" in yellow by the team row of the
	 * player's seat; Coiffeur ignores this.
	 */
	public void setStichPoints(final int pPlayer, int pStichPoints) {
		if (mGameType != Partie.GAME_TYP_COIFFEUR) {
			Text text = mChangeableText.get(7);
			// For example, +21 then +15 shows "+36"; a total back at 0 shows nothing.
			mCurrentStichPoints += pStichPoints;
			if (mCurrentStichPoints != 0) {
				text.setText("+" + mCurrentStichPoints);
			} else {
				text.setText("");
			}
			text.setColor(1, 1, 0);
			float toY = 0;
			float toX = 64;
			switch (pPlayer) {
			case 0:
			case 2:
				toY = 144;
				break;
			case 1:
			case 3:
				toY = 352;
				break;

			}
			text.setPosition(toX, toY);
			text.setZIndex(0);
			mScene.sortChildren();
		}
	}

	/**
	 * Same running total for weis points in red, 48 units below the trick-points label of that
	 * team.
	 */
	public void setWeisPoints(final int player, int weisPoints) {
		Text text = mChangeableText.get(42);
		mCurrentWeisPoints += weisPoints;
		text.setText("+" + mCurrentWeisPoints);
		text.setColor(1, 0, 0);
		float toY = 0;
		float toX = 64;
		switch (player) {
		case 0:
		case 2:
			toY = 192;
			break;
		case 1:
		case 3:
			toY = 400;
			break;

		}
		text.setPosition(toX, toY);
		text.setZIndex(0);
		mScene.sortChildren();
	}

	/**
	 * Writes the game result: Coiffeur fills the row for the trump factor in the trump team's
	 * column and both totals, while other games update the team scores and reset the running
	 * labels.
	 */
	public void setSpielPoints(int team1SpielStichPoints, int team2SpielStichPoints, int trumpfFactor, int team1CoiffeurTotalPoints, int team2CoiffeurTotalPoints, int pTrumpfTeam) {
		if (mGameType == Partie.GAME_TYP_COIFFEUR) {
			Text text = mChangeableText.get(trumpfFactor - 1 + 60);
			if (pTrumpfTeam == 1) {
				// Integer arithmetic, e.g. 1570 points with factor 3 gives 1570 / 3 = 523, / 10 =
				// 52, × 3 = 156.
				text.setText("" + team1SpielStichPoints / trumpfFactor / 10 * trumpfFactor);
			}
			Text text1 = mChangeableText.get(trumpfFactor - 1 + 69);
			if (pTrumpfTeam == 2) {
				text1.setText("" + team2SpielStichPoints / trumpfFactor / 10 * trumpfFactor);
			}
			Text text2 = mChangeableText.get(68);
			text2.setText("" + team1CoiffeurTotalPoints);
			Text text3 = mChangeableText.get(77);
			text3.setText("" + team2CoiffeurTotalPoints);
		} else {
			Text text = mChangeableText.get(8);
			text.setText("" + team1SpielStichPoints);
			Text text1 = mChangeableText.get(9);
			text1.setText("" + team2SpielStichPoints);
			mChangeableText.get(7).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
			mChangeableText.get(42).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
			mCurrentStichPoints = 0;
			mCurrentWeisPoints = 0;
			// For "os" the "us" icon is shown and the other way round.
			if (mPartie.getLastSpiel().getTrumpfColor().equalsIgnoreCase("os")) {
				showTrumpfColor("us", mPartie.getLastSpiel().getTrumpfPlayer(), trumpfFactor, mPartie.getLastSpiel().getSchiebePlayer());
			} else if (mPartie.getLastSpiel().getTrumpfColor().equalsIgnoreCase("us")) {
				showTrumpfColor("os", mPartie.getLastSpiel().getTrumpfPlayer(), trumpfFactor, mPartie.getLastSpiel().getSchiebePlayer());
			}
		}
	}

	/**
	 * Right-aligns the trick points and difference against x 320 at y 224 and 288 on the
	 * Differenzler side board.
	 */
	public void setDifferenzlerStichPoints(int pPoints, int pDiffPoints) {
		Text text = mChangeableText.get(61);
		text.setText("" + pPoints);
		text.setPosition(320 - text.getWidth(), 224);
		Text text1 = mChangeableText.get(62);
		text1.setText("" + pDiffPoints);
		text1.setPosition(320 - text1.getWidth(), 288);
	}

	/**
	 * Sets rows 60–62 to "0" at y (i × 40 + 100) × 1.6 = 160, 224 and 288, the rows of
	 * announcement, points and difference, and writes the game total into 63 at y 384.
	 */
	public void setDifferenzlerPartiePoints(int pPartieDifferenzPoints) {
		for (int i = 0; i < 3; i++) {
			Text text = mChangeableText.get(i + 60);
			text.setText("0");
			text.setPosition(320 - text.getWidth(), (i * 40 + 100) * SCALE);
		}
		Text text = mChangeableText.get(63);
		text.setText("" + pPartieDifferenzPoints);
		text.setPosition(320 - text.getWidth(), 384);
	}

	/**
	 * Shows the announcement at y 160 and resets points to 0, with the announcement as the first
	 * difference.
	 */
	public void setAnsagePoints(int pPoints) {
		Text text = mChangeableText.get(60);
		text.setText("" + pPoints);
		text.setPosition(320 - text.getWidth(), 160);
		setDifferenzlerStichPoints(0, pPoints);
	}

	/**
	 * Builds the weis caption: it trims the player's name by growing prefixes in label 0 until
	 * wider than 260, then formats the message for weis type 0, 1 or 2; any other type gives "".
	 */
	private String getWeisText(Weis weis, String[] playerNames) {
		String message = "";
		String playerName = "";
		for (int l = 1; l <= playerNames[weis.getPlayerNo()].length(); l++) {
			playerName = playerNames[weis.getPlayerNo()].substring(0, l);
			mChangeableText.get(0).setText(playerName);
			if (mChangeableText.get(0).getWidth() > 260) {
				break;
			}
		}
		int type = weis.getType();
		switch (type) {
		case 0:
			message = String.format(mCtx.getResources().getString(R.string.showWeisDialog1Title), playerName, weis.getQuantity(), weis.getValue());
			break;
		case 1:
			message = String.format(mCtx.getResources().getString(R.string.showWeisDialog2Title), playerName, weis.getValue());
			break;
		case 2:
			message = String.format(mCtx.getResources().getString(R.string.showWeisDialog3Title), playerName, weis.getValue());
			break;
		}
		return message;
	}

	/**
	 * Turns an absolute seat into a screen seat with the local player at 0, e.g. client 2 and
	 * player 1 give -1 + 4 = 3; negative input is returned unchanged.
	 */
	public int getRelativePlayer(int player) {
		int index = 0;
		if (player >= 0) {
			index = player - mClientPlayer;
			if (index < 0) {
				index += 4;
			}
			player = index;
		}
		return player;
	}

	/**
	 * Applies the user's display settings and redraws the end-points label; until this runs,
	 * animation, auto-resume and all highlights are off.
	 */
	public void setGamePrefs(float speedRate, boolean isAnimation, boolean isAutoResume, int playMode, int points, boolean showValidCards, boolean showBestStichCard, boolean showWinnerCard, boolean showHighestCardStich, boolean showHighestCardDesk, boolean showPlayedCards, boolean showTrumpfCounter, boolean showHint, boolean showStichPoints, boolean showOpenSpielPoints, boolean showUndo, boolean showLog) {
		// The speed from 0 to 100 becomes a duration factor, so higher speeds mean shorter moves
		// and pauses, e.g. 75 gives 0.25.
		mSpeedRate = 1f - speedRate / 100;
		mAnimation = isAnimation;
		mPlayMode = playMode;
		mAutoResume = isAutoResume;
		mShowValidCards = showValidCards;
		mShowBestStichCard = showBestStichCard;
		mShowWinnerCard = showWinnerCard;
		mShowHighestCardStich = showHighestCardStich;
		mShowHighestCardDesk = showHighestCardDesk;
		mShowTrumpfCounter = showTrumpfCounter;
		mShowHint = showHint;
		mShowStichPoints = showStichPoints;
		mShowUndo = showUndo;
		mShowLog = showLog;
		showEndPoints(points);
	}

	/**
	 * As in the constructor, -1 maps to seat 0; labels already shown keep their seats until their
	 * show methods run again.
	 */
	public void setClientPlayer(int player) {
		if (player == -1) {
			mClientPlayer = 0;
		} else {
			mClientPlayer = player;
		}
	}

	/**
	 * Finds the sprite by reference equality in the hand list and returns its index, or -1 if it
	 * is not in the hand.
	 */
	private int getCardstockNumber(CardTouchSprite card) {
		for (int i = 0; i < mCurrentCardStock.size(); i++) {
			if (card == mCurrentCardStock.get(i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Disposes and detaches every card sprite, unloads the card texture and drops the map; any
	 * later method that reads mCardSpriteMap throws NullPointerException, so this must be the last
	 * call.
	 */
	public void unloadSprites() {
		for (int i = 0; i < this.mCardSpriteMap.size(); i++) {
			String[] carddesk = Carddesk.CARDDESK;
			CardTouchSprite sprite = this.mCardSpriteMap.get(carddesk[i]);
			sprite.dispose();
			sprite.detachSelf();
		}
		this.mCardDeskTexture.unload();
		mCardSpriteMap = null;
	}
}
