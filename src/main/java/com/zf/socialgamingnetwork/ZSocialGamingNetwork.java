/*
 * Declares the contract a social gaming network backend implements for the game: sign-in state,
 * achievement and score reporting keyed by string ids, and showing the network's own achievement
 * and leaderboard screens. Capability queries let callers check which reporting modes an
 * implementation supports before they use them.
 */
package com.zf.socialgamingnetwork;

public interface ZSocialGamingNetwork {
    
    public boolean areAchievementNotificationsDisabled();
    
    public void disableAchievementNotifications();
    
    public int getLockedAchievementsCount();
    
    public boolean isIncremental();
    
    public boolean isPercentTypeAvailable();
    
    public boolean isPlayerLoggedIn();
    
    public boolean isSignInButtonNeeded();
    
    public boolean isSyncModeAvailable();
    
    public String playerId();
    
    public boolean reportAchievementPercent(String cppId, double percent);
    
    public boolean reportAchievementUnlock(String cppId);
    
    public boolean reportAchievementValue(String cppId, int value);
    
    public void reportScoreForCategory(int cppScore, String cppCategory);
    
    public void resetAchievements();
    
    public void showAchievementsView();
    
    public void showLeaderboardsView();
    
    public void signInButtonPressed();
    
}
