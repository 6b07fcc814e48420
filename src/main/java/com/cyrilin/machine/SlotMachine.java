package com.cyrilin.machine;

import java.util.Random;

/*
  The game: three reels, the coins, the bet and the jackpot. A reel at position p shows
  positions p, p + 1 and p + 2 from the top; the middle row is the pay line, whose symbol is
  (p + 1) % 7 + 1 (the image combination_N).
*/
public class SlotMachine {

    private static final int SYMBOL_COUNT = 7;
    private static final int BET_STEP = 5;

    private final Random random = new Random();
    /**
     * All reels start at 5, so each pay line shows (5 + 1) % 7 + 1 = 7.
     */
    private final int[] positions = {5, 5, 5};

    private int coins, bet, jackpot, prize;
    private boolean won;

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setBet(int bet) {
        this.bet = bet;
    }

    public void setJackpot(int jackpot) {
        this.jackpot = jackpot;
    }

    public String getCoins() {
        return String.valueOf(coins);
    }

    public String getBet() {
        return String.valueOf(bet);
    }

    public String getJackpot() {
        return String.valueOf(jackpot);
    }

    public String getPrize() {
        return String.valueOf(prize);
    }

    public int getPosition(int reel) {
        return positions[reel];
    }

    public boolean hasWon() {
        return won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    /*
      Raises the bet by one step, back to one step when the coins would not cover it
    */
    public void increaseBet() {
        bet += BET_STEP;
        if (bet > coins) {
            // With 15 coins a bet of 15 rises to 20, which exceeds 15, so it returns to 5.
            bet = BET_STEP;
        }
    }

    /*
      Takes the bet into the jackpot, turns the reels and pays three equal symbols on the pay
      line: three 7s win the jackpot, three of symbol N win bet * 10 * N.
    */
    public void spin() {
        // The bet goes into the jackpot before the payout, so a jackpot win pays this bet back
        // (jackpot 500, bet 20: prize 520).
        coins -= bet;
        jackpot += bet;
        for (int reel = 0; reel < positions.length; reel++) {
            // nextInt(7) gives 0 to 6, so pay line symbols run from 1 to 7.
            positions[reel] = random.nextInt(SYMBOL_COUNT);
        }
        int symbol = payLineSymbol(0);
        won = symbol == payLineSymbol(1) && symbol == payLineSymbol(2);
        prize = 0;
        if (won && symbol == SYMBOL_COUNT) {
            prize = jackpot;
            jackpot = 0;
        } else if (won) {
            // With a bet of 5, three 4s pay 5 * 10 * 4 = 200.
            prize = bet * 10 * symbol;
        }
        coins += prize;
    }

    private int payLineSymbol(int reel) {
        return (positions[reel] + 1) % SYMBOL_COUNT + 1;
    }
}
