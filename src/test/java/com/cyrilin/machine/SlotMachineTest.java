/*
 * Tests SlotMachine on the plain JVM. A long run of spins is checked one spin at a time against
 * the pay rules, recomputed from the reel positions the machine reports. The bet stepping is
 * checked up to and through its fall back to one step.
 */
package com.cyrilin.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SlotMachineTest {

    @Test
    public void aSpinTakesTheBetIntoTheJackpotAndPaysThreeEqualPayLineSymbols() {
        SlotMachine machine = new SlotMachine();
        machine.setCoins(1000000);
        machine.setBet(20);
        machine.setJackpot(500);
        boolean jackpotWon = false, symbolWon = false, lost = false;
        // Stops once a jackpot win, an ordinary win and a loss have each been seen; 100000 spins
        // bound the search.
        for (int spin = 0; spin < 100000 && !(jackpotWon && symbolWon && lost); spin++) {
            int coins = Integer.parseInt(machine.getCoins());
            int jackpot = Integer.parseInt(machine.getJackpot());
            machine.spin();
            int[] symbols = new int[3];
            for (int reel = 0; reel < 3; reel++) {
                int position = machine.getPosition(reel);
                assertTrue(position >= 0 && position < 7);
                symbols[reel] = (position + 1) % 7 + 1;
            }
            boolean won = symbols[0] == symbols[1] && symbols[1] == symbols[2];
            boolean jackpotWin = won && symbols[0] == 7;
            // A jackpot pays the jackpot held before the spin plus the 20 just taken into it, so
            // 520 on a first spin; three of symbol N pay 20 * 10 * N, so three 3s pay 600.
            int prize = jackpotWin ? jackpot + 20 : won ? 20 * 10 * symbols[0] : 0;
            assertEquals(won, machine.hasWon());
            assertEquals(String.valueOf(prize), machine.getPrize());
            assertEquals(String.valueOf(coins - 20 + prize), machine.getCoins());
            // A jackpot win empties the jackpot; any other spin leaves it grown by the bet.
            assertEquals(jackpotWin ? "0" : String.valueOf(jackpot + 20), machine.getJackpot());
            jackpotWon |= jackpotWin;
            symbolWon |= won && !jackpotWin;
            lost |= !won;
        }
        assertTrue(jackpotWon && symbolWon && lost);
    }

    @Test
    public void theBetRisesByFiveAndFallsBackToFiveWhenTheCoinsWouldNotCoverIt() {
        SlotMachine machine = new SlotMachine();
        // With 15 coins the bet climbs 5, 10, 15, and the next step, 20, exceeds the coins and
        // falls back to 5.
        machine.setCoins(15);
        machine.setBet(5);
        machine.increaseBet();
        assertEquals("10", machine.getBet());
        machine.increaseBet();
        assertEquals("15", machine.getBet());
        machine.increaseBet();
        assertEquals("5", machine.getBet());
    }
}
