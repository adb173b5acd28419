/*
 * Finds a longest common subsequence of two lists under an EqualityTester and records each matched
 * pair by index: LCSinA gets positions in the first list, LCSinB positions in the second, filled
 * together in ascending order. lcsTable builds a full table of suffix lengths and walks it. lcs
 * uses a linear-space divide and conquer: lcsRecursive halves the first list, scores every split
 * of the second list with two length rows from lcsLengths, picks the best split with splitPoint
 * and recurses on both parts. Both return the matched elements of the first list.
 */
package com.selrenix.rest.doccontroller.diff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LcsFinder
{
    public static  List lcs( List listA, List listB, LinkedHashMap<Integer,Object> LCSinA,  LinkedHashMap<Integer, Object> LCSinB, EqualityTester eq)
    {
        // Starts with offsets 0 and 0; unlike lcsTable, the maps must not be null, because
        // lcsRecursive writes to them without checks.
        return lcsRecursive(listA.size(),listB.size(),0,0,listA,listB, LCSinA , LCSinB, eq);
    }

    /**
     * Returns row m of the prefix table: entry j is the LCS length of the first m items of listA
     * and the first j items of listB, using only two rows of n+1 ints. Example: listA [x,y] and
     * listB [y,x] give [0,1,1].
     */
    private static int[] lcsLengths( final int m, final int n, final List listA, final List listB, EqualityTester eq )
    {
        int k[][] = new int[2][n + 1];
        final int TOP = 1;
        final int BOTTOM = 0;
        int i, j;

        for (j = 0; j <= n; j++) {
            k[TOP][j] = 0; // randbedingung
        }

        for (i = 1; i <= m; i++) {
            for (j = 0; j <= n; j++) {
                // TOP still holds row i-1 here; BOTTOM keeps that row while TOP is overwritten
                // with row i.
                k[BOTTOM][j] = k[TOP][j];
            }

            for (j = 1; j <= n; j++) {
                if (eq.matches( listA.get(i-1),listB.get(j-1))) {
                    k[TOP][j] = k[BOTTOM][j - 1] + 1;
                } else {
                    k[TOP][j] = max(k[TOP][j - 1], k[BOTTOM][j]);
                }
            }
        }

        return k[TOP];

    }

    private static  int max( int x, int y)
    {
        if (x > y) {
            return x;
        } else {
            return y;
        }
    }

    /**
     * m and n are the sizes of listA and listB at this level; realm and realn are their offsets in
     * the top-level lists and are added to every recorded index.
     */
    private static List lcsRecursive( final int m, final int n, final int realm, final int realn, final List listA, final List listB, LinkedHashMap<Integer,Object> LCSinA,  LinkedHashMap<Integer,Object> LCSinB,  EqualityTester eq )
    {
        List retList = new ArrayList();

        // Either side empty: nothing can match.
        if (n == 0 || m == 0)
        {

            retList.clear();
        } else if (m == 1)
        {

            // With a single item in listA, it pairs with the first matching item of listB; if none
            // matches, the result stays empty and nothing is recorded.
            for( int j=0; j<n; j++)
            {
                if( eq.matches(listA.get(0), listB.get(j) ))
                {

                    retList.add(listA.get(0));
                    LCSinA.put( realm, listA.get(0));
                    LCSinB.put( realn+j, listB.get(j));
                    return retList;
                }
            }
        } else
        {
            int half;
            int k;
            final List lowA;
            final List reversedHighA;
            final List highA;
            final List reversedB;
            final int[] lengthsLow;
            final int[] lengthsHigh;
            final List lcsLow;
            final List lcsHigh;
            final List lowB;
            final List highB;

            // Forward lengths of the low half against all of listB, backward lengths of the
            // reversed high half against reversed listB; lengthsHigh[n-j] thus scores the high
            // half against listB from index j on.
            half = (int) Math.floor((double) m / 2);
            lowA = sublist(listA, 0, half);//from 0 to half
            reversedHighA = reversedSublist(listA, half, listA.size());//sublist reversed listA.size
            highA = sublist(listA, half, listA.size());
            reversedB = reversedSublist(listB, 0, listB.size());
            lengthsLow = lcsLengths(half, n, lowA, listB, eq);
            lengthsHigh = lcsLengths(m - half, n, reversedHighA, reversedB, eq);
            k = splitPoint(lengthsLow, lengthsHigh, n);
            lowB = sublist(listB, 0, k);
            highB = sublist(listB, k, listB.size());
            // The low half recurses first, so its indices enter the LinkedHashMaps before those of
            // the high half, which keeps both maps in ascending order.
            lcsLow = lcsRecursive(half, k, realm, realn, lowA, lowB, LCSinA, LCSinB, eq);
            lcsHigh = lcsRecursive(m - half, n - k, realm+half, realn+k, highA, highB, LCSinA, LCSinB, eq);
            retList.clear();
            retList.addAll(lcsLow);
            retList.addAll(lcsHigh);
        }
        return retList;
    }

    private static ArrayList sublist( List list, int start, int end )
    {
        ArrayList as = new ArrayList();
        for( int z = start; z<end; z++)
        {
            as.add(list.get(z));
        }
        return as;
    }

    private static ArrayList reversedSublist( List list, int start, int end )
    {
        ArrayList as = new ArrayList();
        for( int z = end-1; z>=start; z--)
        {
            as.add(list.get(z));
        }
        return as;
    }


    /**
     * Returns the first j with the largest lengthsA[j]+lengthsB[n-j]; ties keep the smaller j, and
     * all-zero sums give 0. Example: lengthsA [0,1,1], lengthsB [0,1,1] and n 2 give sums 1, 2, 1,
     * so 1.
     */
    private static int splitPoint( int[] lengthsA, int[] lengthsB, int n )
    {
        int m = 0;
        int k = 0;
        for (int j = 0; j <= n; j++) {
            if (m < (lengthsA[j] + lengthsB[n - j])) {
                m = lengthsA[j] + lengthsB[n - j];
                k = j;
            }
        }

        return k;
    }


    /**
     * opt[i][j] is the LCS length of listA from i and listB from j; row M and column N keep Java's
     * default 0 as borders. Memory grows as (M+1)(N+1) ints.
     */
    public static List lcsTable( List listA, List listB, LinkedHashMap<Integer,Object> LCSinA,  LinkedHashMap<Integer,Object> LCSinB, EqualityTester eq)
    {
        int M = listA.size();
        int N = listB.size();
        int[][] opt = new int[M+1][N+1];
        for (int i = M-1; i >= 0; i--) {
            for (int j = N-1; j >= 0; j--) {
                if (eq.matches( listA.get(i),listB.get(j))) {
                    opt[i][j] = opt[i+1][j+1] + 1;
                }
                else {
                    opt[i][j] = Math.max(opt[i+1][j], opt[i][j+1]);
                }
            }
        }

        // recover LCS itself
        int i = 0, j = 0;
        ArrayList<Object> returnlist = new ArrayList<Object>();
        // Greedy walk: a matching pair is taken; otherwise it steps past the item whose skip keeps
        // the longer remainder, skipping in listA on a tie. Null maps are allowed here and only
        // skip the recording.
        while( i < M && j < N )
        {
            if( eq.matches( listA.get(i),listB.get(j)))
            {
                returnlist.add(listA.get(i));
                if( LCSinA!=null) LCSinA.put(i, listA.get(i));
                if( LCSinB!=null) LCSinB.put(j, listB.get(j));
                i++;
                j++;
            }
            else if (opt[i+1][j] >= opt[i][j+1])
            {
                i++;
            }
            else
            {
                j++;
            }
        }

        return returnlist;
    }

}
