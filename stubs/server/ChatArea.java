package server;

class ChatArea {
	static void register(StandInServer s) {
	}
}
