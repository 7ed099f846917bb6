// Stand-in for the product's Parse Cloud Code: the four functions the app calls, and the
// triggers that do the server's part of matches and chats (pushes, counters, chat summaries).
// Payload keys follow RoomieApp.updateMyActivity: "alert" plus "ct"/"cl" (chat id) for chats,
// "tm"/"lm" (match id) for a tenant's like and for a match, "t":"ha" for a house added near a
// tenant's preferred city and "t":"ta" for a tenant looking near a landlord's house.

const DEFAULT_MAX_DISTANCE_KM = 25;
const MASTER = { useMasterKey: true };

// The distance (km) within which a tenant looks for a room.
function maxDistance(user) {
  return Number(user.get('maximumDistance')) || DEFAULT_MAX_DISTANCE_KM;
}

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
  await Parse.Push.send({ where: installationsOf(users), data }, MASTER);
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

// TenantMatchesActivity: {recipientId, message, ct}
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
  const house = await new Parse.Query('House').get(houseId, MASTER);
  const where = house.get('geoLocation');
  if (!where) {
    return 'success';
  }
  const senderIds = [request.user && request.user.id, house.get('landlord') && house.get('landlord').id];

  const tenants = new Parse.Query(Parse.User);
  tenants.equalTo('isTenant', true);
  tenants.withinKilometers('preferredCityLocation', where, DEFAULT_MAX_DISTANCE_KM, false);
  tenants.limit(1000);
  const candidates = await tenants.find(MASTER);

  const recipients = candidates.filter(user => {
    return !senderIds.includes(user.id) && user.get('preferredCityLocation').kilometersTo(where) <= maxDistance(user);
  });
  await push(recipients, { alert: String(message || ''), t: 'ha' });
  return 'success';
});

// Pointed-to objects are fetched as objects of their own: changing the ones inside the saved
// object would send their fields back to the app in the save's answer.
function fetched(pointer) {
  return new Parse.Query(pointer.className).get(pointer.id, MASTER);
}

async function increment(object, key) {
  object.increment(key);
  await object.save(null, MASTER);
}

// A tenant's like that the landlord has not answered yet goes to the landlord ("tm"); a match
// liked by both sides goes to the tenant ("lm") and counts as new for both and for the house.
Parse.Cloud.afterSave('Match', async request => {
  const match = request.object;
  const before = request.original;
  const was = key => Boolean(before && before.get(key));
  const liked = key => match.get(key) === true;
  const tenantLikes = liked('tenantHasMatched') && !was('tenantHasMatched') && match.get('landlordHasMatched') === undefined;
  const matched = liked('tenantHasMatched') && liked('landlordHasMatched') && !(was('tenantHasMatched') && was('landlordHasMatched'));
  if (!tenantLikes && !matched) {
    return;
  }
  const [tenant, landlord] = await Promise.all([fetched(match.get('tenant')), fetched(match.get('landlord'))]);

  if (tenantLikes) {
    await push([landlord], { alert: `${tenant.get('firstName') || ''} likes your house`, tm: match.id });
  }
  if (matched) {
    await push([tenant], { alert: `You have a match with ${landlord.get('firstName') || ''}`, lm: match.id });
    await increment(tenant, 'numberOfNewMatches');
    await increment(landlord, 'numberOfNewMatchesLandlord');
    if (match.get('house')) {
      await increment(await fetched(match.get('house')), 'numberOfMatches');
    }
  }
});

// A new message moves the chat's last two messages on and counts as unread for its recipient.
Parse.Cloud.afterSave('ChatMessages', async request => {
  const message = request.object;
  if (request.original || !message.get('belongsToChat') || !message.get('toUser')) {
    return;
  }
  const chat = await fetched(message.get('belongsToChat'));
  const toLandlord = chat.get('landlord') && chat.get('landlord').id === message.get('toUser').id;
  chat.set('secondLastMessage', chat.get('lastMessage'));
  chat.set('lastMessage', message.get('message'));
  chat.increment(toLandlord ? 'numberNewMessagesLandlord' : 'numberNewMessagesTenant');
  await chat.save(null, MASTER);
  await increment(await fetched(message.get('toUser')), toLandlord ? 'numberOfNewChatMessagesLandlord' : 'numberOfNewChatMessages');
});

// A tenant who picks a preferred city for the first time is a new profile for each landlord
// with a house within the tenant's maximumDistance (km) of it.
Parse.Cloud.afterSave(Parse.User, async request => {
  const user = request.object;
  const where = user.get('preferredCityLocation');
  if (!user.get('isTenant') || !user.get('preferredCityName') || !where
      || (request.original && request.original.get('preferredCityName'))) {
    return;
  }
  const houses = new Parse.Query('House');
  houses.withinKilometers('geoLocation', where, maxDistance(user), false);
  houses.limit(1000);
  const landlordIds = new Set((await houses.find(MASTER))
    .map(house => house.get('landlord') && house.get('landlord').id)
    .filter(id => id && id !== user.id));
  const landlords = [...landlordIds].map(id => Parse.User.createWithoutData(id));
  await push(landlords, { alert: { 'loc-args': [1] }, t: 'ta' });
});
