/*
 * Holds one team pair's tallies. The constructor leaves team1Str and team2Str null, and the
 * scoreboard rows show them as the team labels.
 */
package dorrezo.carrom.king;

public class ScoreboardEntry{
    int team1;
    int team2;
    int wins1;
    int rwins1;
    int wins2;
    int rwins2;
    String team1Str;
    String team2Str;



    public ScoreboardEntry( int team1,int team2, int wins1,int rwins1,int wins2,int rwins2){
        this.team1=team1;
        this.team2=team2;
        this.wins1=wins1;
        this.rwins1=rwins1;
        this.wins2=wins2;
        this.rwins2=rwins2;

    }

}
