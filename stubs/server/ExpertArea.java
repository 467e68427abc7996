package server;

class ExpertArea {
	static void register(StandInServer s) {
	}
}
