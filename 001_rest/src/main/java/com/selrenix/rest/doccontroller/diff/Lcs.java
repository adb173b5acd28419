/*
 * Computes a longest common subsequence of two lists, where a PairPredicate decides which elements
 * match, and records each matched element in caller-supplied maps keyed by its position in its
 * input list. lcs works by divide and conquer: lcsLengths scores the top half of the first list
 * forward and the bottom half reversed, splitPoint chooses where to cut the second list, and
 * lcsRecurse repeats on both pieces. lcsTable reaches the same length with a full table and a
 * forward walk.
 */
package com.selrenix.rest.doccontroller.diff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
  * Implements the LCS algorithm
  */
public class Lcs {

    /**
     * @param a sequence one
     * @param b sequence two
     * @param matches_a is used to gather the matches of sequence one by index
     * @param matches_b is used to gather the matches of sequence two by index
     * @param pp decides whether two elements match
     * @return the longest common subsequence
     */
    @SuppressWarnings("unchecked")
    static public List lcs(List a, List b, LinkedHashMap<Integer, Object> matches_a, LinkedHashMap<Integer, Object> matches_b, PairPredicate pp) {
        return lcsRecurse(a.size(), b.size(), 0, 0, a, b, matches_a, matches_b, pp);
    }

    /**
     * Returns the last row of the length table for the first numRows elements of a against b:
     * entry j is the LCS length against b's first j elements, so there are numCols+1 entries and
     * entry 0 stays 0.
     */
    private static int [] lcsLengths(int numRows, int numCols, List a, List b, PairPredicate pp){
        // Only two rows are kept, C[0] the previous and C[1] the current, so memory grows with
        // numCols alone.
        int [][] C= new int[2][numCols+1];
        for(int i=0; i<=numCols; i++){
            C[1][i]=0;
        }
        for(int i=1; i<=numRows; i++){
            // Copying the finished row into C[0] first lets the diagonal and upper reads below see
            // the previous row rather than values just written.
            for(int k=0; k<=numCols; k++){
                C[0][k]=C[1][k];
            }
            for(int j=1; j<=numCols; j++){
                if(pp.test(a.get(i-1), b.get(j-1))){
                    C[1][j] = C[0][j-1]+1;
                }
                else{
                    C[1][j] = max(C[1][j-1], C[0][j]);
                }
            }
        }
        return C[1];
    }

    private static int max(int a, int b) {
        if(a>b){
            return a;
        }
        else{
            return b;
        }
    }

    /**
     * rows and cols are the sizes of a and b, and range1 and range2 their offsets in the original
     * lists, so matches are stored under original indices.
     */
    private static List lcsRecurse(int rows, int cols, int range1, int range2, List a, List b, LinkedHashMap<Integer, Object> matches_a, LinkedHashMap<Integer, Object> matches_b, PairPredicate pp) {
        List lcsLeftDown;
        List lcsRightUp;
        List result = new ArrayList();

        //end criterion
        if (cols == 0 || rows == 0) {
            result.clear();
            return result;
        } else if (rows == 1) {
            for (int i = 0; i < cols; i++) {
                if (pp.test(a.get(0), b.get(i))) {
                    result.add(a.get(0));
                    matches_a.put(range1, a.get(0));
                    matches_b.put(range2 + i, b.get(i));
                    return result;
                }
            }
            return result;
        }

        //split criterion
        int half = (int) Math.floor((double) rows / 2);
        ArrayList sublist1 = sublist(a, 0, half);
        ArrayList sublist2 = reversedSublist(a, half, a.size());
        // Despite its name, this holds the bottom half of a in its original order, for the
        // recursive call.
        ArrayList sublist1rev = sublist(a, half, a.size());
        ArrayList sublist2rev = reversedSublist(b, 0, b.size());
        int[] lcsleftdown = lcsLengths(half, cols, sublist1, b, pp);
        int[] lcsrightup = lcsLengths(rows - half, cols, sublist2, sublist2rev, pp);
        int maxindex = splitPoint(lcsleftdown, lcsrightup, cols);

        //divide
        ArrayList sublist3 = sublist(b, 0, maxindex);
        ArrayList sublist4 = sublist(b, maxindex, b.size());
        // The top half is matched only before the cut and the bottom half only after it, with
        // offsets shifted so recorded indices stay global; concatenating keeps the order.
        lcsLeftDown = lcsRecurse(half, maxindex, range1, range2, sublist1, sublist3, matches_a, matches_b, pp);
        lcsRightUp = lcsRecurse(rows - half, cols - maxindex, range1 + half, range2 + maxindex, sublist1rev, sublist4, matches_a, matches_b, pp);
        //conquer
        result.clear();
        result.addAll(lcsLeftDown);
        result.addAll(lcsRightUp);
        return result;

    }

    private static ArrayList sublist(List a, int from, int to) {
        ArrayList sublist = new ArrayList();
        for (int i = from; i < to; i++) {
            sublist.add(a.get(i));
        }
        return sublist;
    }

    private static ArrayList reversedSublist(List a, int from, int to) {
        ArrayList sublistrev = new ArrayList();
        for (int i = to - 1; i >= from; i--) {
            sublistrev.add(a.get(i));
        }
        return sublistrev;
    }

    /**
     * Picks the cut i in 0..max maximizing leftdown[i] + rightup[max-i]; e.g. leftdown [0,1,1] and
     * rightup [0,1,1] give sums 1,2,1, so the cut is 1. The strict comparison keeps the earliest
     * cut on ties, and all-zero sums give 0.
     */
    private static int splitPoint(int[] leftdown, int[] rightup, int max) {
        int maxsum = 0;
        int maxsumindex = 0;
        for (int i = 0; i <= max; i++) {
            if (maxsum < leftdown[i] + rightup[max - i]) {
                maxsum = leftdown[i] + rightup[max - i];
                maxsumindex = i;
            }
        }
        return maxsumindex;
    }

    /**
     * Fills dp backwards so dp[i][j] is the LCS length of aa from i and bb from j, then walks
     * forward from (0,0); for aa [x,y,z] and bb [y,z], x is skipped and y and z are recorded as a
     * 1 and 2, b 0 and 1.
     */
    public static List lcsTable(List aa, List bb, LinkedHashMap<Integer, Object> matches_a, LinkedHashMap<Integer, Object> matches_b, PairPredicate pp) {

        int a = aa.size();
        int b = bb.size();

        int[][] dp = new int[a + 1][b + 1];

        for (int i = a - 1; i >= 0; i--) {
            for (int j = b - 1; j >= 0; j--) {
                                    
                if (pp.test(aa.get(i), bb.get(j))) {
                    dp[i][j] = dp[i + 1][j + 1] + 1;
                } else {
                    dp[i][j] = Math.max(dp[i + 1][j], dp[i][j + 1]);
                }                
            }
        }

        int i = 0;
        int j = 0;
        List result = new ArrayList();
        while (i < a && j < b) {
            if (pp.test(aa.get(i), bb.get(j))) {
                result.add(aa.get(i));
                // Either map may be null, in which case that side's matches are not recorded.
                if (matches_a != null) {
                    matches_a.put(i, aa.get(i));
                }
                if (matches_b != null) {
                    matches_b.put(j, bb.get(j));
                }
                ++i;
                ++j;
            } else {
                // Step past the element whose removal keeps the longer remaining LCS; on a tie aa
                // advances.
                if (dp[i + 1][j] >= dp[i][j + 1]) {
                    ++i;
                } else {
                    ++j;
                }
            }
        }
        return result;

    }
}
