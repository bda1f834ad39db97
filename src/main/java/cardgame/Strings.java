/*
 * Collects the string resource ids that the table and the status page use. Each constant equals
 * the R.string id of the same name, and the private constructor keeps the class from being
 * instantiated.
 */
package cardgame;

import com.zenvario.prsi.R;

/** String ids of the table and the status page. */
public final class Strings {
    public static final int gameTitle = R.string.gameTitle;
    public static final int winnerFormat = R.string.winnerFormat;
    public static final int preBidOption = R.string.preBidOption;
    public static final int passButton = R.string.passButton;
    public static final int skipTurn = R.string.skipTurn;
    public static final int acePlayed = R.string.acePlayed;
    public static final int sevenPlayed = R.string.sevenPlayed;
    public static final int sevenOnSeven = R.string.sevenOnSeven;
    public static final int mustAnswer = R.string.mustAnswer;
    public static final int invalidMove = R.string.invalidMove;
    public static final int rulesText = R.string.rulesText;
    /**
     * The help titles and help texts are numbered 1 to 6 in both lists.
     */
    public static final int helpTitle1 = R.string.helpTitle1;
    public static final int helpTitle2 = R.string.helpTitle2;
    public static final int helpTitle3 = R.string.helpTitle3;
    public static final int helpTitle4 = R.string.helpTitle4;
    public static final int helpTitle5 = R.string.helpTitle5;
    public static final int helpTitle6 = R.string.helpTitle6;
    public static final int helpText1 = R.string.helpText1;
    public static final int helpText2 = R.string.helpText2;
    public static final int helpText3 = R.string.helpText3;
    public static final int helpText4 = R.string.helpText4;
    public static final int helpText5 = R.string.helpText5;
    public static final int helpText6 = R.string.helpText6;
    public static final int twoPlayers = R.string.twoPlayers;
    public static final int threePlayers = R.string.threePlayers;
    public static final int fourPlayers = R.string.fourPlayers;
    public static final int undo = R.string.undo;
    public static final int help = R.string.help;

    private Strings() { }
}
