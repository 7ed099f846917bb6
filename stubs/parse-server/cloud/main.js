// Stand-in for the product's Parse Cloud Code: exactly the four functions the app calls.
// Payload keys follow RoomieApp.updateMyActivity: "alert" plus "ct"/"cl" (chat id) for chats,
// "t":"ha" for a house added near a tenant's preferred city.

const DEFAULT_MAX_DISTANCE_KM = 25;

// Installations are tied to their user by the pointer field "user" (SplashActivity).
// Parse Server only targets installations having a deviceToken unless the query names
// deviceToken itself; the app under test may have none, so every installation of the user
// is named here (a null token also passes "not equal to ''").
function installationsOf(users) {
  const query = new Parse.Query(Parse.Installation);
  query.containedIn('user', users);
  query.notEqualTo('deviceToken', '');
  return query;
}

async function push(users, data) {
  if (users.length === 0) {
    return;
  }
  await Parse.Push.send({ where: installationsOf(users), data }, { useMasterKey: true });
}

async function sendChatPush(request) {
  const { recipientId, message, ct, cl } = request.params;
  if (!recipientId || typeof message !== 'string') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'recipientId and message are required');
  }
  const data = { alert: message };
  if (ct) {
    data.ct = ct;
  } else if (cl) {
    data.cl = cl;
  }
  await push([Parse.User.createWithoutData(recipientId)], data);
  return 'success';
}

// TenantMatchesActivity: {recipientId, message, cl}
Parse.Cloud.define('sendChatPushNotification', sendChatPush);
// ChatDetailActivity: {recipientId, message, cl}
Parse.Cloud.define('sendChatPushNotificationLandlord', sendChatPush);
// ChatDetailActivity: {recipientId, message, ct}
Parse.Cloud.define('sendChatPushNotificationTenant', sendChatPush);

// ConfirmHouseActivity: {sourceApp, houseId, message}. Pushes to tenants whose
// preferredCityLocation lies within their maximumDistance (km) of the house's geoLocation.
Parse.Cloud.define('sendHouseAddedPushNotificationLandlord', async request => {
  const { houseId, message } = request.params;
  if (!houseId) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'houseId is required');
  }
  const house = await new Parse.Query('House').get(houseId, { useMasterKey: true });
  const where = house.get('geoLocation');
  if (!where) {
    return 'success';
  }
  const senderIds = [request.user && request.user.id, house.get('landlord') && house.get('landlord').id];

  const tenants = new Parse.Query(Parse.User);
  tenants.equalTo('isTenant', true);
  tenants.withinKilometers('preferredCityLocation', where, DEFAULT_MAX_DISTANCE_KM, false);
  tenants.limit(1000);
  const candidates = await tenants.find({ useMasterKey: true });

  const recipients = candidates.filter(user => {
    const max = Number(user.get('maximumDistance')) || DEFAULT_MAX_DISTANCE_KM;
    return !senderIds.includes(user.id) && user.get('preferredCityLocation').kilometersTo(where) <= max;
  });
  await push(recipients, { alert: String(message || ''), t: 'ha' });
  return 'success';
});
