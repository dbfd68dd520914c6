/*
 * Suggests roulette numbers that would complete a small block on the table layout. Spins from a
 * start index to the end of the history are marked in one static grid of seen cells. The grid is
 * then scanned for blocks with three marked corners and one unmarked, and the unmarked number is
 * offered. Marks persist between calls and are cleared only by initSquares, which getLastPosWin
 * calls when a played number comes up, moving the start index past that spin.
 */
package com.dalrero.model;

import android.util.Log;

import com.dalrero.enums.RouletteNumber;
import com.dalrero.utils.NumberWrapper;

import java.util.ArrayList;
import java.util.HashSet;

public class SquaresEngine extends BaseEngine{

	/**
	 * Table layout: row 0 holds zero in the middle column and -1 in the unused corners, and rows 1
	 * to 12 hold 1 to 36, three per row, so the cell below n is n+3 and its right neighbour is
	 * n+1.
	 */
	private static int[][] matrix = new int[13][3];
	/**
	 * Parallel to matrix: 1 where that cell's number was seen since the last reset, 0 otherwise.
	 */
	private static int[][] squares = new int[13][3];
	public static int MIN_NUMBERS_TO_PLAY = 4;

	static {
		matrix[0][0] = -1; matrix[0][1] = 0; matrix[0][2] = -1;
		matrix[1][0] = 1; matrix[1][1] = 2; matrix[1][2] = 3;
		matrix[2][0] = 4; matrix[2][1] = 5; matrix[2][2] = 6;
		matrix[3][0] = 7; matrix[3][1] = 8; matrix[3][2] = 9;
		matrix[4][0] = 10; matrix[4][1] = 11; matrix[4][2] = 12;
		matrix[5][0] = 13; matrix[5][1] = 14; matrix[5][2] = 15;
		matrix[6][0] = 16; matrix[6][1] = 17; matrix[6][2] = 18;
		matrix[7][0] = 19; matrix[7][1] = 20; matrix[7][2] = 21;
		matrix[8][0] = 22; matrix[8][1] = 23; matrix[8][2] = 24;
		matrix[9][0] = 25; matrix[9][1] = 26; matrix[9][2] = 27;
		matrix[10][0] = 28; matrix[10][1] = 29; matrix[10][2] = 30;
		matrix[11][0] = 31; matrix[11][1] = 32; matrix[11][2] = 33;
		matrix[12][0] = 34; matrix[12][1] = 35; matrix[12][2] = 36;

		initSquares();
	}

	/**
	 * Clears every mark, so only spins marked by later addNumbersToPlay calls count toward blocks.
	 */
	public static void initSquares() {
		squares[0][0] = 0; squares[0][1] = 0; squares[0][2] = 0;
		squares[1][0] = 0; squares[1][1] = 0; squares[1][2] = 0;
		squares[2][0] = 0; squares[2][1] = 0; squares[2][2] = 0;
		squares[3][0] = 0; squares[3][1] = 0; squares[3][2] = 0;
		squares[4][0] = 0; squares[4][1] = 0; squares[4][2] = 0;
		squares[5][0] = 0; squares[5][1] = 0; squares[5][2] = 0;
		squares[6][0] = 0; squares[6][1] = 0; squares[6][2] = 0;
		squares[7][0] = 0; squares[7][1] = 0; squares[7][2] = 0;
		squares[8][0] = 0; squares[8][1] = 0; squares[8][2] = 0;
		squares[9][0] = 0; squares[9][1] = 0; squares[9][2] = 0;
		squares[10][0] = 0; squares[10][1] = 0; squares[10][2] = 0;
		squares[11][0] = 0; squares[11][1] = 0; squares[11][2] = 0;
		squares[12][0] = 0; squares[12][1] = 0; squares[12][2] = 0;
	}

	/**
	 * Scans backwards from the newest spin to limitStart and stops at the newest spin whose value
	 * is in playingNumbers, then clears the grid and returns the index just after that spin; with
	 * no match, limitStart comes back unchanged and the grid is kept. Example: with 10 spins,
	 * limitStart 3 and the newest match at index 7, the result is 8.
	 */
	public static int getLastPosWin(ArrayList<NumberWrapper> numbers, ArrayList<Integer> playingNumbers, int limitStart){
		for(int i=numbers.size()-1;i>=limitStart;i--){
			NumberWrapper numberWrapper	= numbers.get(i);
			RouletteNumber number = numberWrapper.number;
			if(playingNumbers.contains(number.value)){
				limitStart = i+1;
				initSquares();
				break;
			}
		}
		return limitStart;
	}

	public static ArrayList<Integer> analyseSquares(ArrayList<NumberWrapper> numbers, int limitStart){

		ArrayList<Integer> numbersToPlay = addNumbersToPlay(numbers,limitStart);

		if(numbersToPlay.isEmpty())
			numbersToPlay = new ArrayList<Integer>();

		return numbersToPlay;
	}

	/**
	 * Marks the grid for spins from limitStart to the end, then reads the suggestions; marks set
	 * by earlier calls stay set. An empty history returns an empty list without touching the grid,
	 * while a limitStart past the end still reads the existing marks.
	 */
	public static ArrayList<Integer> addNumbersToPlay(ArrayList<NumberWrapper> numbers, int limitStart){
		if(!numbers.isEmpty()){

			for(int i=numbers.size()-1;i>=limitStart;i--){
				NumberWrapper numberWrapper = numbers.get(i);
				// Each spin's value is compared with every cell; a repeated value just sets the
				// same flag again.
				for(int row=0;row<matrix.length;row++)
					for(int col=0;col<matrix[row].length;col++)
						if(matrix[row][col] == numberWrapper.number.value)
							squares[row][col] = 1;
			}

			return getNumbersToPlay();
		}
		return new ArrayList<Integer>();
	}

	/**
	 * For each playable cell, checks the blocks it belongs to (2x2, or zero with 1, 2 and 3) and
	 * adds a block's fourth number when that cell and two others are marked and the fourth is not.
	 * Each cell's checks form one if/else-if chain, so a cell adds at most one number per call
	 * even if it lies in several such blocks.
	 */
	private static ArrayList<Integer> getNumbersToPlay() {
		/* 
		 * [0][0]	[0][1]	[0][2]
		 * [1][0]	[1][1]	[1][2]
		 * [2][0]	[2][1]	[2][2]
		 * [3][0]	[3][1]	[3][2]
		 * [4][0]	[4][1]	[4][2]
		 * [5][0]	[5][1]	[5][2]
		 * [6][0]	[6][1]	[6][2]
		 * [7][0]	[7][1]	[7][2]
		 * [8][0]	[8][1]	[8][2]
		 * [9][0]	[9][1]	[9][2]
		 * [10][0]	[10][1]	[10][2]
		 * [11][0]	[11][1]	[11][2]
		 * [12][0]	[12][1]	[12][2]
		 */

		HashSet<Integer> numbersToPlay = new HashSet<Integer>();
		for(int i=0;i<squares.length;i++){
			for(int j=0;j<squares[i].length;j++){
				// The -1 corners are skipped, so in row 0 only zero at column 1 is examined, and
				// its j-1 and j+1 indexes stay in range.
				if(matrix[i][j] != -1){ 
					// Example: zero, 1 and 2 marked with 3 unmarked suggests 3.
					if(i == 0){ // Numeros [0][0] [0][2]
						if(squares[i][j] == 1 && squares[i+1][j-1] == 1 && squares[i+1][j] == 1 && squares[i+1][j+1] == 0)
							numbersToPlay.add(matrix[i+1][j+1]);
						else if(squares[i][j] == 1 && squares[i+1][j+1] == 1 && squares[i+1][j] == 1 && squares[i+1][j-1] == 0)
							numbersToPlay.add(matrix[i+1][j-1]);
						else if(squares[i][j] == 1 && squares[i+1][j-1] == 1 && squares[i+1][j+1] == 1 && squares[i+1][j] == 0)
							numbersToPlay.add(matrix[i+1][j]);

					} else if(i == 1){// Numeros [1][0] [1][2]

						if(j == 0){

							// Cell 1: zero, 1 and 2 marked with 3 unmarked suggests 3; 1, 2 and 5
							// marked with 4 unmarked suggests 4.
							if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i-1][j+1] == 1 && squares[i][j+2] == 0)
								numbersToPlay.add(matrix[i][j+2]);
							else if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i+1][j+1] == 1 && squares[i+1][j] == 0)
								numbersToPlay.add(matrix[i+1][j]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j+1] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);

						}else if(j == 1){

							// Cell 2 lies in the zero group and in both blocks below it, hence
							// seven checks; e.g. zero, 2 and 3 marked with 1 unmarked suggests 1.
							if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i][j-1] == 1 && squares[i-1][j] == 0)
								numbersToPlay.add(matrix[i-1][j]);
							else if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i+1][j] == 1 && squares[i+1][j+1] == 0)
								numbersToPlay.add(matrix[i+1][j+1]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j+1] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);

							else if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i+1][j] == 1 && squares[i+1][j-1] == 0)
								numbersToPlay.add(matrix[i+1][j-1]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j-1] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);

							else if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i-1][j] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);
							else if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i-1][j] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);

						}else if(j == 2){

							if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i-1][j-1] == 1 && squares[i][j-2] == 0)
								numbersToPlay.add(matrix[i][j-2]);
							else if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i+1][j-1] == 1 && squares[i+1][j] == 0)
								numbersToPlay.add(matrix[i+1][j]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j-1] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);

						}

					} else if(i == 12){// Numeros [12][0] [12][2]

						if(j == 0){

							// The last row has no row below, so only blocks shared with row 11 are
							// checked: 31, 34 and 35 marked with 32 unmarked suggests 32.
							if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i-1][j] == 1 && squares[i-1][j+1] == 0)
								numbersToPlay.add(matrix[i-1][j+1]);

						}else if(j == 1){

							if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i-1][j-1] == 1 && squares[i-1][j] == 0)
								numbersToPlay.add(matrix[i-1][j]);
							else if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i-1][j+1] == 1 && squares[i-1][j] == 0)
								numbersToPlay.add(matrix[i-1][j]);

							else if(squares[i][j] == 1 && squares[i-1][j] == 1 && squares[i-1][j-1] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);
							else if(squares[i][j] == 1 && squares[i-1][j] == 1 && squares[i-1][j+1] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);
						}else if(j == 2){

							if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i-1][j] == 1 && squares[i-1][j-1] == 0)
								numbersToPlay.add(matrix[i-1][j-1]);
						}

					} else{
						if(j == 0){// Numeros [2][0] [11][0]

							if(i == 3){
								System.out.println();
							}

							// Left column, cell n: a marked pair above (n-3, n-2) or below (n+3,
							// n+4) with n+1 unmarked suggests n+1; with n+1 marked, the missing
							// corner above or below n is suggested.
							if(squares[i][j] == 1 && squares[i-1][j] == 1 && squares[i-1][j+1] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j+1] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);

							else if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i-1][j+1] == 1 && squares[i-1][j] == 0)
								numbersToPlay.add(matrix[i-1][j]);
							else if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i+1][j+1] == 1 && squares[i+1][j] == 0)
								numbersToPlay.add(matrix[i+1][j]);

						}else if(j == 1){// Numeros [2][1] [11][1]

							// A middle cell lies in four blocks; these eight checks only look for
							// a missing corner directly above, below or beside it, never the
							// diagonal one, and the first match wins.
							if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i-1][j+1] == 1 && squares[i-1][j] == 0)
								numbersToPlay.add(matrix[i-1][j]);
							else if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i-1][j-1] == 1 && squares[i-1][j] == 0)
								numbersToPlay.add(matrix[i-1][j]);

							else if(squares[i][j] == 1 && squares[i][j+1] == 1 && squares[i+1][j+1] == 1 && squares[i+1][j] == 0)
								numbersToPlay.add(matrix[i+1][j]);
							else if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i+1][j-1] == 1 && squares[i+1][j] == 0)
								numbersToPlay.add(matrix[i+1][j]);

							else if(squares[i][j] == 1 && squares[i-1][j] == 1 && squares[i-1][j+1] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j+1] == 1 && squares[i][j+1] == 0)
								numbersToPlay.add(matrix[i][j+1]);

							else if(squares[i][j] == 1 && squares[i-1][j] == 1 && squares[i-1][j-1] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j-1] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);
						}else if(j == 2){// Numeros [2][2] [11][2]

							// The right column mirrors the left, e.g. with 8, 9 and 11 marked and
							// 12 unmarked, cell 9 suggests 12.
							if(squares[i][j] == 1 && squares[i-1][j] == 1 && squares[i-1][j-1] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);
							else if(squares[i][j] == 1 && squares[i+1][j] == 1 && squares[i+1][j-1] == 1 && squares[i][j-1] == 0)
								numbersToPlay.add(matrix[i][j-1]);

							else if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i-1][j-1] == 1 && squares[i-1][j] == 0)
								numbersToPlay.add(matrix[i-1][j]);
							else if(squares[i][j] == 1 && squares[i][j-1] == 1 && squares[i+1][j-1] == 1 && squares[i+1][j] == 0)
								numbersToPlay.add(matrix[i+1][j]);
						}
					}
				}
			}
		}

		// The list follows HashSet iteration order, not numeric or spin order.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.addAll(numbersToPlay);
		return list;
	}

	/**
	 * Logs each cell of the static table next to the same cell of the given array, such as
	 * squares; the given array must be no larger than 13x3 or indexing the table fails.
	 */
	public static void logMatrix(int [][]matrix){
		for(int i=0;i<matrix.length;i++)
			for(int j=0;j<matrix[i].length;j++)
				Log.d("Matrix: ", String.valueOf(SquaresEngine.matrix[i][j]) + ": " + String.valueOf(matrix[i][j]));
	}

	/**
	 * Appends 20 fixed spins. Analysed from index 0 on a cleared grid, they mark zero, 2 and 3 but
	 * not 1, and 8, 9 and 11 but not 12, so 1 and 12 are among the suggestions.
	 */
	public static void prepareForTest(ArrayList<NumberWrapper> numbers){
		numbers.add(new NumberWrapper(RouletteNumber.TWENTY_ONE));
		numbers.add(new NumberWrapper(RouletteNumber.FOUR));
		numbers.add(new NumberWrapper(RouletteNumber.NINE));
		numbers.add(new NumberWrapper(RouletteNumber.TWENTY_FOUR));
		numbers.add(new NumberWrapper(RouletteNumber.EIGHT));
		numbers.add(new NumberWrapper(RouletteNumber.FIFTEEN));
		numbers.add(new NumberWrapper(RouletteNumber.THIRTY_THREE));
		numbers.add(new NumberWrapper(RouletteNumber.ELEVEN));
		numbers.add(new NumberWrapper(RouletteNumber.THIRTEEN));
		numbers.add(new NumberWrapper(RouletteNumber.EIGHTEEN));
		numbers.add(new NumberWrapper(RouletteNumber.TWO));
		numbers.add(new NumberWrapper(RouletteNumber.EIGHT));
		numbers.add(new NumberWrapper(RouletteNumber.ZERO));
		numbers.add(new NumberWrapper(RouletteNumber.THIRTY_TWO));
		numbers.add(new NumberWrapper(RouletteNumber.THIRTY));
		numbers.add(new NumberWrapper(RouletteNumber.THIRTEEN));
		numbers.add(new NumberWrapper(RouletteNumber.THIRTY));
		numbers.add(new NumberWrapper(RouletteNumber.TWENTY_FOUR));
		numbers.add(new NumberWrapper(RouletteNumber.THREE));
		numbers.add(new NumberWrapper(RouletteNumber.FOUR));
	}
}
