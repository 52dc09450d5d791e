type=1;
imgid=2002;
imgpos=0,0;
align=3;
