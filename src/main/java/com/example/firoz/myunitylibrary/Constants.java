/*
 * Holds a base URL that ends in a slash and relative endpoint paths without a leading slash, so
 * appending one to BASE_URL gives a full address.
 */
package com.example.firoz.myunitylibrary;

public interface Constants {
	String BASE_URL="https://test-api2.example/index.php/";

	String LEADERBOARD_USER_PROFILE = "RewardV1/get_leaderboard_user_details";
	String EARN_ACTIVITY_LIST="RewardV1/earn_activity_list";
	String GET_TRIGGER = "Gaming/get_triger";
	String USER_PROFILE = "Gaming/profile";
	String REGISTER_GAME = "Gaming/register_game";


}
